package io.unico.sdk.capture

/**
 * Builds the [CaptureColors] of a theme from its colors by name, as [createCallback] gives them. The
 * class holds the five that the document screen reads (as [CaptureColorsFactory] maps them); no
 * screen reads the others.
 */
fun CaptureColors(
    colorBackground: Int,
    colorSilhouetteSuccess: Int,
    colorSilhouetteError: Int,
    colorSilhouetteNeutral: Int,
    colorBoxMessage: Int,
    colorTextMessage: Int,
    colorBackgroundPopupError: Int,
    colorTextPopupError: Int,
    colorBackgroundButtonPopupError: Int,
    colorTextButtonPopupError: Int,
    colorBackgroundTakePictureButton: Int,
    colorIconTakePictureButton: Int,
    colorBackgroundBottomDocument: Int,
    colorTextBottomDocument: Int,
    colorProgressBar: Int,
    colorButtonCancel: Int
): CaptureColors = CaptureColors(
    colorBackgroundBottomDocument, colorTextBottomDocument, colorBackgroundTakePictureButton,
    colorIconTakePictureButton, colorSilhouetteNeutral
)
