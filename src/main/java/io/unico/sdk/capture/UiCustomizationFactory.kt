/*
 * Builds one UICustomization from a CaptureContext, wrapping each color Int in Color.ColorInt and
 * filling in fixed sizes, margins and alphas. The toolbar gets an empty title and alpha 0, while
 * the version label text and the background share the context's background color.
 */
package io.unico.sdk.capture

import io.unico.liveness.sdk.customization.BackgroundCustomization
import io.unico.liveness.sdk.customization.CenterHintCustomization
import io.unico.liveness.sdk.customization.Color
import io.unico.liveness.sdk.customization.FaceFrameCustomization
import io.unico.liveness.sdk.customization.ToolbarCustomization
import io.unico.liveness.sdk.customization.UICustomization
import io.unico.liveness.sdk.customization.VersionLabelCustomization

/**
 * Converts the color values of [CaptureContext] into the SDK's UI customization objects.
 */
object UiCustomizationFactory {

    /**
     * The hint text color comes from CaptureContext.dispatch, given the context, a pair of int
     * selectors and the context's identity hash; a non-Int result fails the cast.
     */
    @JvmStatic
    fun buildCustomization(context: CaptureContext): UICustomization = UICustomization(
        toolbarCustomization = ToolbarCustomization(backgroundColor = colorInt(context.toolbarColor()), titleText = "", backgroundAlpha = 0),
        faceFrameCustomization = FaceFrameCustomization(
            lineColor = colorInt(context.frameLineColor()),
            horizontalLineColor = colorInt(context.frameHorizontalLineColor())
        ),
        centerHintCustomization = CenterHintCustomization(
            textColor = colorInt((CaptureContext.dispatch(arrayOf<Any>(context), 772995159, -772995159, System.identityHashCode(context)) as Int)),
            actionCountTextSize = 50, actionCountTextColor = colorInt(context.actionCountTextColor()), errorTextSize = 50, introDescriptionTextSize = 100
        ),
        versionLabelCustomization = VersionLabelCustomization(textSize = 12, textColor = colorInt(context.backgroundColor()), marginRight = 20),
        backgroundCustomization = BackgroundCustomization(backgroundColor = colorInt(context.backgroundColor()), backgroundAlpha = 100)
    )

    /**
     * Every color passes through this one wrapper, so all sections use the same conversion.
     */
    private fun colorInt(i: Int) = Color.ColorInt(i)
}
