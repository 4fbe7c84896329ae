/*
 * Gives the face-scan screens one replaceable text per screen element, plus a static dispatch that
 * reads one of ten of those texts chosen by an index. Callers pass the provider in args[0] and two
 * ints whose sum picks the accessor.
 */
package io.unico.sdk.capture;

/**
 * Texts of the face-scan screens that the integrator may replace ([LocalizedStringMapper] maps each
 * to its string resource; null keeps the resource's text).
 */
public interface TextProvider {
    String getText();

    String accessibilityCancelButton();

    String accessibilityTorchButton();

    String actionOk();

    String actionImReady();

    String actionTryAgain();

    String actionContinue();

    String actionTakePhoto();

    String actionRetakePhoto();

    String actionAcceptPhoto();

    String actionConfirm();

    String actionSkipNfc();

    String cameraPermissionHeader();

    String cameraPermissionMessageEnroll();

    String cameraPermissionMessageAuth();

    String cameraPermissionEnableCamera();

    String cameraPermissionLaunchSettings();

    String feedbackCenterFace();

    String feedbackFaceNotFound();

    String feedbackFaceNotLookingStraightAhead();

    String feedbackFaceNotUpright();

    String feedbackHoldSteady();

    String feedbackMovePhoneAway();

    String feedbackMovePhoneCloser();

    String feedbackMovePhoneToEyeLevel();

    String feedbackUseEvenLighting();

    String idscanTypeSelectionHeader();

    String idscanCaptureTapToFocusMessage();

    String idscanCaptureHoldSteadyMessage();

    String instructionsHeaderReady1();

    String instructionsHeaderReady2();

    String instructionsMessageReady1();

    String instructionsMessageReady2();

    String presessionFrameYourFace();

    String presessionPositionFaceStraightInOval();

    String presessionHoldSteady3();

    String presessionHoldSteady2();

    String presessionHoldSteady1();

    String presessionRemoveDarkGlasses();

    String presessionNeutralExpression();

    String presessionConditionsTooBright();

    String presessionBrightenYourEnvironment();

    String resultFacescanUploadMessage();

    String resultSuccessMessage();

    String resultIdscanUploadMessage();

    String resultNfcUploadMessage();

    String resultIdscanUnsuccessMessage();

    String retryHeader();

    String retrySubheaderMessage();

    String retryInstructionMessage1();

    String retryInstructionMessage2();

    String retryInstructionMessage3();

    String retryYourImageLabel();

    String retryIdealImageLabel();

    /**
     * The obfuscated code's static accessor: key + check selects which text of the provider in
     * args[0] is read.
     */
    static Object dispatch(Object[] args, int key, int check, int hash) {
        // args[0] must be a TextProvider; anything else fails the cast with ClassCastException
        // before the switch runs.
        TextProvider provider = (TextProvider) args[0];
        // Only the sum matters, so key 3 with check 4 and key 7 with check 0 both select case 7,
        // retryYourImageLabel; hash plays no part in the choice.
        switch (key + check) {
            case 0:
                return provider.presessionConditionsTooBright();
            case 1:
                return provider.retryInstructionMessage1();
            case 2:
                return provider.actionTakePhoto();
            case 3:
                return provider.feedbackFaceNotUpright();
            case 4:
                return provider.retryInstructionMessage2();
            case 5:
                return provider.feedbackMovePhoneToEyeLevel();
            case 6:
                return provider.instructionsHeaderReady2();
            case 7:
                return provider.retryYourImageLabel();
            case 8:
                return provider.presessionHoldSteady2();
            case 9:
                return provider.cameraPermissionMessageAuth();
            // Any sum outside 0..9 throws IllegalArgumentException, whose message carries the sum.
            default:
                throw new IllegalArgumentException("unknown TextProvider accessor " + (key + check));
        }
    }
}
