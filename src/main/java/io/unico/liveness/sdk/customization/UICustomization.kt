package io.unico.liveness.sdk.customization

import io.unico.internal.HiddenNames

/** The liveness screen's customization, one part per screen element (the centre hint's is optional). */
data class UICustomization @JvmOverloads constructor(
    var toolbarCustomization: ToolbarCustomization = ToolbarCustomization(),
    var versionLabelCustomization: VersionLabelCustomization = VersionLabelCustomization(),
    var backgroundCustomization: BackgroundCustomization = BackgroundCustomization(),
    var faceFrameCustomization: FaceFrameCustomization = FaceFrameCustomization(),
    var hintAnimation: HintAnimation = HintAnimation(),
    var centerHintCustomization: CenterHintCustomization? = null
) {
    companion object {
        /** The hidden records a protected screen (LogActivity) checks itself against. */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun readRecords(id: Int, offset: Int, token: Any?, key: Int): Array<Any?>? = throw HiddenNames.hidden()
    }
}
