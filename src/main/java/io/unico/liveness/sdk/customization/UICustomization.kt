package io.unico.liveness.sdk.customization

/** The liveness screen's customization, one part per screen element (the centre hint's is optional). */
data class UICustomization @JvmOverloads constructor(
    var toolbarCustomization: ToolbarCustomization = ToolbarCustomization(),
    var versionLabelCustomization: VersionLabelCustomization = VersionLabelCustomization(),
    var backgroundCustomization: BackgroundCustomization = BackgroundCustomization(),
    var faceFrameCustomization: FaceFrameCustomization = FaceFrameCustomization(),
    var hintAnimation: HintAnimation = HintAnimation(),
    var centerHintCustomization: CenterHintCustomization? = null
)
