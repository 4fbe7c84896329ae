package io.unico.sdk.capture

/** Builds the [CaptureColors] of a theme from its colors by name, as [createCallback] gives them. */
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
): CaptureColors = CaptureColors.of(
    colorBackground, colorSilhouetteSuccess, colorSilhouetteError, colorSilhouetteNeutral,
    colorBoxMessage, colorTextMessage, colorBackgroundPopupError, colorTextPopupError,
    colorBackgroundButtonPopupError, colorTextButtonPopupError, colorBackgroundTakePictureButton,
    colorIconTakePictureButton, colorBackgroundBottomDocument, colorTextBottomDocument, colorProgressBar,
    colorButtonCancel
)
