/*
 * Holds the localized text of a capture flow as a Gson-mapped bean. Gson fills each private
 * nullable field from the JSON key named in its SerializedName annotation, and a getter with the
 * same name returns it. Equality and hashing cover all 54 strings, so two instances match only
 * when every message matches, with null equal to null. toString joins a label for each field with
 * that field's value. The labels are rebuilt on every call by the companion object, which cuts a
 * fixed char table into slices and passes each char through static methods found by reflection,
 * keeping those methods in a shared cache keyed by integer id.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import java.nio.ByteBuffer

/**
 * Gson creates instances through the default no-argument constructor and sets fields by
 * reflection. A key that is absent from the JSON leaves its field null, so any getter can return
 * null and callers must handle that.
 */
class LocalizedMessages {
    /**
     * Each annotation value is the exact JSON key for its field. The Kotlin field name can change
     * freely, but changing the string changes which key fills the field.
     */
    @SerializedName(value="Unico_action_continue")
    private var actionContinue: String? = null
    @SerializedName(value="Unico_action_accept_photo")
    private var actionAcceptPhoto: String? = null
    @SerializedName(value="Unico_action_ok")
    private var actionOk: String? = null
    @SerializedName(value="Unico_action_try_again")
    private var actionTryAgain: String? = null
    @SerializedName(value="Unico_accessibility_torch_button")
    private var accessibilityTorchButton: String? = null
    @SerializedName(value="Unico_accessibility_cancel_button")
    private var accessibilityCancelButton: String? = null
    @SerializedName(value="Unico_action_retake_photo")
    private var actionRetakePhoto: String? = null
    @SerializedName(value="Unico_idscan_capture_tap_to_focus_message")
    private var idscanCaptureTapToFocusMessage: String? = null
    @SerializedName(value="Unico_idscan_capture_hold_steady_message")
    private var idscanCaptureHoldSteadyMessage: String? = null
    @SerializedName(value="Unico_action_confirm")
    private var actionConfirm: String? = null
    @SerializedName(value="Unico_retry_your_image_label")
    private var retryYourImageLabel: String? = null
    @SerializedName(value="Unico_retry_ideal_image_label")
    private var retryIdealImageLabel: String? = null
    @SerializedName(value="Unico_retry_header")
    private var retryHeader: String? = null
    @SerializedName(value="Unico_retry_subheader_message_without_photo")
    private var retrySubheaderMessageWithoutPhoto: String? = null
    @SerializedName(value="Unico_retry_subheader_message")
    private var retrySubheaderMessage: String? = null
    @SerializedName(value="Unico_retry_instruction_message_1")
    private var retryInstructionMessage1: String? = null
    @SerializedName(value="Unico_retry_instruction_message_2")
    private var retryInstructionMessage2: String? = null
    @SerializedName(value="Unico_retry_instruction_message_3")
    private var retryInstructionMessage3: String? = null
    @SerializedName(value="Unico_idscan_type_selection_header")
    private var idscanTypeSelectionHeader: String? = null
    @SerializedName(value="Unico_action_skip_nfc")
    private var actionSkipNfc: String? = null
    @SerializedName(value="Unico_action_im_ready")
    private var actionImReady: String? = null
    @SerializedName(value="Unico_instructions_header_ready_1")
    private var instructionsHeaderReady1: String? = null
    @SerializedName(value="Unico_instructions_message_ready_1")
    private var instructionsMessageReady1: String? = null
    @SerializedName(value="Unico_instructions_header_ready_2")
    private var instructionsHeaderReady2: String? = null
    @SerializedName(value="Unico_instructions_message_ready_2")
    private var instructionsMessageReady2: String? = null
    @SerializedName(value="Unico_camera_permission_header")
    private var cameraPermissionHeader: String? = null
    @SerializedName(value="Unico_camera_permission_message_enroll")
    private var cameraPermissionMessageEnroll: String? = null
    @SerializedName(value="Unico_camera_permission_message_auth")
    private var cameraPermissionMessageAuth: String? = null
    @SerializedName(value="Unico_camera_permission_enable_camera")
    private var cameraPermissionEnableCamera: String? = null
    @SerializedName(value="Unico_camera_permission_launch_settings")
    private var cameraPermissionLaunchSettings: String? = null
    @SerializedName(value="Unico_action_take_photo")
    private var actionTakePhoto: String? = null
    @SerializedName(value="Unico_presession_frame_your_face")
    private var presessionFrameYourFace: String? = null
    @SerializedName(value="Unico_presession_position_face_straight_in_oval")
    private var presessionPositionFaceStraightInOval: String? = null
    @SerializedName(value="Unico_feedback_move_phone_to_eye_level")
    private var feedbackMovePhoneToEyeLevel: String? = null
    @SerializedName(value="Unico_presession_remove_dark_glasses")
    private var presessionRemoveDarkGlasses: String? = null
    @SerializedName(value="Unico_presession_conditions_too_bright")
    private var presessionConditionsTooBright: String? = null
    @SerializedName(value="Unico_presession_brighten_your_environment")
    private var presessionBrightenYourEnvironment: String? = null
    @SerializedName(value="Unico_presession_hold_steady_1")
    private var presessionHoldSteady1: String? = null
    @SerializedName(value="Unico_presession_hold_steady_2")
    private var presessionHoldSteady2: String? = null
    @SerializedName(value="Unico_presession_hold_steady_3")
    private var presessionHoldSteady3: String? = null
    @SerializedName(value="Unico_presession_neutral_expression")
    private var presessionNeutralExpression: String? = null
    @SerializedName(value="Unico_feedback_move_phone_closer")
    private var feedbackMovePhoneCloser: String? = null
    @SerializedName(value="Unico_feedback_move_phone_away")
    private var feedbackMovePhoneAway: String? = null
    @SerializedName(value="Unico_feedback_use_even_lighting")
    private var feedbackUseEvenLighting: String? = null
    @SerializedName(value="Unico_feedback_hold_steady")
    private var feedbackHoldSteady: String? = null
    @SerializedName(value="Unico_feedback_face_not_found")
    private var feedbackFaceNotFound: String? = null
    @SerializedName(value="Unico_feedback_face_not_upright")
    private var feedbackFaceNotUpright: String? = null
    @SerializedName(value="Unico_feedback_center_face")
    private var feedbackCenterFace: String? = null
    @SerializedName(value="Unico_feedback_face_not_looking_straight_ahead")
    private var feedbackFaceNotLookingStraightAhead: String? = null
    @SerializedName(value="Unico_result_idscan_unsuccess_message")
    private var resultIdscanUnsuccessMessage: String? = null
    @SerializedName(value="Unico_result_idscan_upload_message")
    private var resultIdscanUploadMessage: String? = null
    @SerializedName(value="Unico_result_nfc_upload_message")
    private var resultNfcUploadMessage: String? = null
    @SerializedName(value="Unico_result_facescan_upload_message")
    private var resultFacescanUploadMessage: String? = null
    @SerializedName(value="Unico_result_success_message")
    private var resultSuccessMessage: String? = null
    /**
     * The getters are plain functions that share their names with the backing properties, which
     * Kotlin allows. They return the stored value unchanged, with no default text when it is null.
     */
    fun actionContinue () = actionContinue
    fun actionAcceptPhoto () = actionAcceptPhoto
    fun actionOk () = actionOk
    fun actionTryAgain () = actionTryAgain
    fun accessibilityTorchButton () = accessibilityTorchButton
    fun accessibilityCancelButton () = accessibilityCancelButton
    fun actionRetakePhoto () = actionRetakePhoto
    fun idscanCaptureTapToFocusMessage () = idscanCaptureTapToFocusMessage
    fun idscanCaptureHoldSteadyMessage () = idscanCaptureHoldSteadyMessage
    fun actionConfirm () = actionConfirm
    fun retryYourImageLabel () = retryYourImageLabel
    fun retryIdealImageLabel () = retryIdealImageLabel
    fun retryHeader () = retryHeader
    fun retrySubheaderMessageWithoutPhoto () = retrySubheaderMessageWithoutPhoto
    fun retrySubheaderMessage () = retrySubheaderMessage
    fun retryInstructionMessage1 () = retryInstructionMessage1
    fun retryInstructionMessage2 () = retryInstructionMessage2
    fun retryInstructionMessage3 () = retryInstructionMessage3
    fun idscanTypeSelectionHeader () = idscanTypeSelectionHeader
    fun actionSkipNfc () = actionSkipNfc
    fun actionImReady () = actionImReady
    fun instructionsHeaderReady1 () = instructionsHeaderReady1
    fun instructionsMessageReady1 () = instructionsMessageReady1
    fun instructionsHeaderReady2 () = instructionsHeaderReady2
    fun instructionsMessageReady2 () = instructionsMessageReady2
    fun cameraPermissionHeader () = cameraPermissionHeader
    fun cameraPermissionMessageEnroll () = cameraPermissionMessageEnroll
    fun cameraPermissionMessageAuth () = cameraPermissionMessageAuth
    fun cameraPermissionEnableCamera () = cameraPermissionEnableCamera
    fun cameraPermissionLaunchSettings () = cameraPermissionLaunchSettings
    fun actionTakePhoto () = actionTakePhoto
    fun presessionFrameYourFace () = presessionFrameYourFace
    fun presessionPositionFaceStraightInOval () = presessionPositionFaceStraightInOval
    fun feedbackMovePhoneToEyeLevel () = feedbackMovePhoneToEyeLevel
    fun presessionRemoveDarkGlasses () = presessionRemoveDarkGlasses
    fun presessionConditionsTooBright () = presessionConditionsTooBright
    fun presessionBrightenYourEnvironment () = presessionBrightenYourEnvironment
    fun presessionHoldSteady1 () = presessionHoldSteady1
    fun presessionHoldSteady2 () = presessionHoldSteady2
    fun presessionHoldSteady3 () = presessionHoldSteady3
    fun presessionNeutralExpression () = presessionNeutralExpression
    fun feedbackMovePhoneCloser () = feedbackMovePhoneCloser
    fun feedbackMovePhoneAway () = feedbackMovePhoneAway
    fun feedbackUseEvenLighting () = feedbackUseEvenLighting
    fun feedbackHoldSteady () = feedbackHoldSteady
    fun feedbackFaceNotFound () = feedbackFaceNotFound
    fun feedbackFaceNotUpright () = feedbackFaceNotUpright
    fun feedbackCenterFace () = feedbackCenterFace
    fun feedbackFaceNotLookingStraightAhead () = feedbackFaceNotLookingStraightAhead
    fun resultIdscanUnsuccessMessage () = resultIdscanUnsuccessMessage
    fun resultIdscanUploadMessage () = resultIdscanUploadMessage
    fun resultNfcUploadMessage () = resultNfcUploadMessage
    fun resultFacescanUploadMessage () = resultFacescanUploadMessage
    fun resultSuccessMessage () = resultSuccessMessage
    /**
     * The fields are compared in a different order from their declaration, but it is the same set
     * and order that hashCode uses. A new field must be added to both methods, or equal objects
     * could get different hashes.
     */
    override fun equals(o: Any?): Boolean {
        // Identity short-circuit: an instance is always equal to itself without comparing any
        // fields.
        if (this === o) return true
        // The class is final by Kotlin default, so this type check accepts only LocalizedMessages
        // instances and never a subclass. A null argument also fails the check and returns false.
        if (o !is LocalizedMessages) return false
        // Kotlin == on String? is null-safe: two nulls compare equal, and a null never equals a
        // non-null value.
        return (accessibilityCancelButton == o.accessibilityCancelButton) && 
               (accessibilityTorchButton == o.accessibilityTorchButton) && 
               (actionOk == o.actionOk) && 
               (actionImReady == o.actionImReady) && 
               (actionTryAgain == o.actionTryAgain) && 
               (actionContinue == o.actionContinue) && 
               (actionTakePhoto == o.actionTakePhoto) && 
               (actionRetakePhoto == o.actionRetakePhoto) && 
               (actionAcceptPhoto == o.actionAcceptPhoto) && 
               (actionConfirm == o.actionConfirm) && 
               (actionSkipNfc == o.actionSkipNfc) && 
               (cameraPermissionHeader == o.cameraPermissionHeader) && 
               (cameraPermissionMessageEnroll == o.cameraPermissionMessageEnroll) && 
               (cameraPermissionMessageAuth == o.cameraPermissionMessageAuth) && 
               (cameraPermissionEnableCamera == o.cameraPermissionEnableCamera) && 
               (cameraPermissionLaunchSettings == o.cameraPermissionLaunchSettings) && 
               (feedbackCenterFace == o.feedbackCenterFace) && 
               (feedbackFaceNotFound == o.feedbackFaceNotFound) && 
               (feedbackFaceNotLookingStraightAhead == o.feedbackFaceNotLookingStraightAhead) && 
               (feedbackFaceNotUpright == o.feedbackFaceNotUpright) && 
               (feedbackHoldSteady == o.feedbackHoldSteady) && 
               (feedbackMovePhoneAway == o.feedbackMovePhoneAway) && 
               (feedbackMovePhoneCloser == o.feedbackMovePhoneCloser) && 
               (feedbackMovePhoneToEyeLevel == o.feedbackMovePhoneToEyeLevel) && 
               (feedbackUseEvenLighting == o.feedbackUseEvenLighting) && 
               (idscanTypeSelectionHeader == o.idscanTypeSelectionHeader) && 
               (idscanCaptureTapToFocusMessage == o.idscanCaptureTapToFocusMessage) && 
               (idscanCaptureHoldSteadyMessage == o.idscanCaptureHoldSteadyMessage) && 
               (instructionsHeaderReady1 == o.instructionsHeaderReady1) && 
               (instructionsHeaderReady2 == o.instructionsHeaderReady2) && 
               (instructionsMessageReady1 == o.instructionsMessageReady1) && 
               (instructionsMessageReady2 == o.instructionsMessageReady2) && 
               (presessionFrameYourFace == o.presessionFrameYourFace) && 
               (presessionPositionFaceStraightInOval == o.presessionPositionFaceStraightInOval) && 
               (presessionHoldSteady3 == o.presessionHoldSteady3) && 
               (presessionHoldSteady2 == o.presessionHoldSteady2) && 
               (presessionHoldSteady1 == o.presessionHoldSteady1) && 
               (presessionRemoveDarkGlasses == o.presessionRemoveDarkGlasses) && 
               (presessionNeutralExpression == o.presessionNeutralExpression) && 
               (presessionConditionsTooBright == o.presessionConditionsTooBright) && 
               (presessionBrightenYourEnvironment == o.presessionBrightenYourEnvironment) && 
               (resultFacescanUploadMessage == o.resultFacescanUploadMessage) && 
               (resultSuccessMessage == o.resultSuccessMessage) && 
               (resultIdscanUploadMessage == o.resultIdscanUploadMessage) && 
               (resultNfcUploadMessage == o.resultNfcUploadMessage) && 
               (resultIdscanUnsuccessMessage == o.resultIdscanUnsuccessMessage) && 
               (retryHeader == o.retryHeader) && 
               (retrySubheaderMessage == o.retrySubheaderMessage) && 
               (retrySubheaderMessageWithoutPhoto == o.retrySubheaderMessageWithoutPhoto) && 
               (retryInstructionMessage1 == o.retryInstructionMessage1) && 
               (retryInstructionMessage2 == o.retryInstructionMessage2) && 
               (retryInstructionMessage3 == o.retryInstructionMessage3) && 
               (retryYourImageLabel == o.retryYourImageLabel) && 
               (retryIdealImageLabel == o.retryIdealImageLabel)
    }
    /**
     * Standard 31-multiplier polynomial over the fields, in the same order as equals. For example,
     * if the first two fields hash to a and b, the result after two steps is 31*a + b. Int
     * overflow just wraps around, which is expected for a hash.
     */
    override fun hashCode(): Int {
        // hashCode on a nullable String uses Kotlin's Any?.hashCode extension, which yields 0 for
        // null. An unset field therefore adds nothing at its step instead of throwing.
        var result = accessibilityCancelButton.hashCode()
        result = 31 * result + accessibilityTorchButton.hashCode()
        result = 31 * result + actionOk.hashCode()
        result = 31 * result + actionImReady.hashCode()
        result = 31 * result + actionTryAgain.hashCode()
        result = 31 * result + actionContinue.hashCode()
        result = 31 * result + actionTakePhoto.hashCode()
        result = 31 * result + actionRetakePhoto.hashCode()
        result = 31 * result + actionAcceptPhoto.hashCode()
        result = 31 * result + actionConfirm.hashCode()
        result = 31 * result + actionSkipNfc.hashCode()
        result = 31 * result + cameraPermissionHeader.hashCode()
        result = 31 * result + cameraPermissionMessageEnroll.hashCode()
        result = 31 * result + cameraPermissionMessageAuth.hashCode()
        result = 31 * result + cameraPermissionEnableCamera.hashCode()
        result = 31 * result + cameraPermissionLaunchSettings.hashCode()
        result = 31 * result + feedbackCenterFace.hashCode()
        result = 31 * result + feedbackFaceNotFound.hashCode()
        result = 31 * result + feedbackFaceNotLookingStraightAhead.hashCode()
        result = 31 * result + feedbackFaceNotUpright.hashCode()
        result = 31 * result + feedbackHoldSteady.hashCode()
        result = 31 * result + feedbackMovePhoneAway.hashCode()
        result = 31 * result + feedbackMovePhoneCloser.hashCode()
        result = 31 * result + feedbackMovePhoneToEyeLevel.hashCode()
        result = 31 * result + feedbackUseEvenLighting.hashCode()
        result = 31 * result + idscanTypeSelectionHeader.hashCode()
        result = 31 * result + idscanCaptureTapToFocusMessage.hashCode()
        result = 31 * result + idscanCaptureHoldSteadyMessage.hashCode()
        result = 31 * result + instructionsHeaderReady1.hashCode()
        result = 31 * result + instructionsHeaderReady2.hashCode()
        result = 31 * result + instructionsMessageReady1.hashCode()
        result = 31 * result + instructionsMessageReady2.hashCode()
        result = 31 * result + presessionFrameYourFace.hashCode()
        result = 31 * result + presessionPositionFaceStraightInOval.hashCode()
        result = 31 * result + presessionHoldSteady3.hashCode()
        result = 31 * result + presessionHoldSteady2.hashCode()
        result = 31 * result + presessionHoldSteady1.hashCode()
        result = 31 * result + presessionRemoveDarkGlasses.hashCode()
        result = 31 * result + presessionNeutralExpression.hashCode()
        result = 31 * result + presessionConditionsTooBright.hashCode()
        result = 31 * result + presessionBrightenYourEnvironment.hashCode()
        result = 31 * result + resultFacescanUploadMessage.hashCode()
        result = 31 * result + resultSuccessMessage.hashCode()
        result = 31 * result + resultIdscanUploadMessage.hashCode()
        result = 31 * result + resultNfcUploadMessage.hashCode()
        result = 31 * result + resultIdscanUnsuccessMessage.hashCode()
        result = 31 * result + retryHeader.hashCode()
        result = 31 * result + retrySubheaderMessage.hashCode()
        result = 31 * result + retrySubheaderMessageWithoutPhoto.hashCode()
        result = 31 * result + retryInstructionMessage1.hashCode()
        result = 31 * result + retryInstructionMessage2.hashCode()
        result = 31 * result + retryInstructionMessage3.hashCode()
        result = 31 * result + retryYourImageLabel.hashCode()
        result = 31 * result + retryIdealImageLabel.hashCode()
        return result
    }
    // Each label is a slice (key, length, offset) of the packed text table.
    override fun toString(): String {
        // Each slice starts where the previous one ends: 0+34=34, 34+27=61, 61+11=72, and so on up
        // to 1380+23=1403, which is exactly the table size. Changing one slice length means
        // shifting every later offset. Null fields appear as the text null through string
        // concatenation. intern hands back the pooled copy of each label, so repeated calls share
        // label instances.
        return decodeText(0, 34, 0).intern() + accessibilityCancelButton +
            decodeText(26438, 27, 34).intern() + accessibilityTorchButton +
            decodeText(0, 11, 61).intern() + actionOk +
            decodeText(24568, 16, 72).intern() + actionImReady +
            decodeText(11089, 17, 88).intern() + actionTryAgain +
            decodeText(0, 17, 105).intern() + actionContinue +
            decodeText(0, 18, 122).intern() + actionTakePhoto +
            decodeText(0, 20, 140).intern() + actionRetakePhoto +
            decodeText(0, 20, 160).intern() + actionAcceptPhoto +
            decodeText(33881, 16, 180).intern() + actionConfirm +
            decodeText(42664, 16, 196).intern() + actionSkipNfc +
            decodeText(0, 25, 212).intern() + cameraPermissionHeader +
            decodeText(0, 32, 237).intern() + cameraPermissionMessageEnroll +
            decodeText(0, 30, 269).intern() + cameraPermissionMessageAuth +
            decodeText(0, 31, 299).intern() + cameraPermissionEnableCamera +
            decodeText(0, 33, 330).intern() + cameraPermissionLaunchSettings +
            decodeText(0, 21, 363).intern() + feedbackCenterFace +
            decodeText(0, 23, 384).intern() + feedbackFaceNotFound +
            decodeText(17919, 38, 407).intern() + feedbackFaceNotLookingStraightAhead +
            decodeText(23883, 25, 445).intern() + feedbackFaceNotUpright +
            decodeText(0, 21, 470).intern() + feedbackHoldSteady +
            decodeText(0, 24, 491).intern() + feedbackMovePhoneAway +
            decodeText(27781, 26, 515).intern() + feedbackMovePhoneCloser +
            decodeText(46771, 30, 541).intern() + feedbackMovePhoneToEyeLevel +
            decodeText(0, 26, 571).intern() + feedbackUseEvenLighting +
            decodeText(0, 28, 597).intern() + idscanTypeSelectionHeader +
            decodeText(0, 33, 625).intern() + idscanCaptureTapToFocusMessage +
            decodeText(35327, 33, 658).intern() + idscanCaptureHoldSteadyMessage +
            decodeText(2105, 27, 691).intern() + instructionsHeaderReady1 +
            decodeText(2726, 27, 718).intern() + instructionsHeaderReady2 +
            decodeText(31179, 28, 745).intern() + instructionsMessageReady1 +
            decodeText(35918, 28, 773).intern() + instructionsMessageReady2 +
            decodeText(0, 26, 801).intern() + presessionFrameYourFace +
            decodeText(55414, 39, 827).intern() + presessionPositionFaceStraightInOval +
            decodeText(0, 24, 866).intern() + presessionHoldSteady3 +
            decodeText(0, 24, 890).intern() + presessionHoldSteady2 +
            decodeText(0, 24, 914).intern() + presessionHoldSteady1 +
            decodeText(40604, 30, 938).intern() + presessionRemoveDarkGlasses +
            decodeText(0, 30, 968).intern() + presessionNeutralExpression +
            decodeText(32497, 32, 998).intern() + presessionConditionsTooBright +
            decodeText(16019, 36, 1030).intern() + presessionBrightenYourEnvironment +
            decodeText(0, 30, 1066).intern() + resultFacescanUploadMessage +
            decodeText(49720, 23, 1096).intern() + resultSuccessMessage +
            decodeText(51177, 28, 1119).intern() + resultIdscanUploadMessage +
            decodeText(35590, 25, 1147).intern() + resultNfcUploadMessage +
            decodeText(42328, 31, 1172).intern() + resultIdscanUnsuccessMessage +
            decodeText(46790, 14, 1203).intern() + retryHeader +
            decodeText(0, 24, 1217).intern() + retrySubheaderMessage +
            decodeText(0, 36, 1241).intern() + retrySubheaderMessageWithoutPhoto +
            decodeText(47132, 27, 1277).intern() + retryInstructionMessage1 +
            decodeText(0, 27, 1304).intern() + retryInstructionMessage2 +
            decodeText(1184, 27, 1331).intern() + retryInstructionMessage3 +
            decodeText(54078, 22, 1358).intern() + retryYourImageLabel +
            decodeText(0, 23, 1380).intern() + retryIdealImageLabel + ")"
    }

    /**
     * The companion's state is created once when the class is loaded and is shared by every
     * instance and every toString call.
     */
    private companion object {
        /**
         * Byte deltas that decodeName walks to build method names. The size of this array also
         * feeds the second lookup in decodeText. Its nullable type is what makes decodeName's null
         * branch reachable.
         */
        private val nameBytes: ByteArray? = byteArrayOf()

        // Text table stored as ISO-8859-1 bytes and read back as UTF-16 chars.
        private val textTable: CharArray = CharArray(1403).also {
            // asCharBuffer uses the buffer's default big-endian order, so each char comes from two
            // consecutive bytes, high byte first. Filling 1403 chars therefore needs at least 2 ×
            // 1403 = 2806 bytes.
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(it, 0, 1403)
        }

        /**
         * Passed unchanged as the third argument of the per-char transform for every slice, so any
         * change to it alters every rebuilt label.
         */
        private const val TEXT_SEED = 2261107761169869782L

        // Rebuilds one slice of the text table through reflectively resolved transforms.
        private fun decodeText(key: Int, length: Int, offset: Int): String {
            // Only advance changes position inside the loops below. Each loop ends only once
            // advance has moved position up to length. Position is reset to 0 before each pass.
            val cursor = DecodeCursor()
            // Holds one Long per output char, keeping the transformed value until it is narrowed
            // in the second pass.
            val values = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                // Reads the char at offset plus index as its Int code. The caller must keep offset
                // + length at or below 1403, or this indexing throws
                // ArrayIndexOutOfBoundsException.
                val encoded = textTable[offset + index].code
                // First transform: a static method taking one int, whose result is cast to Long.
                // The id is its cache slot, so the lookup lambda runs only on the first call, and
                // later chars reuse the cached Method.
                val mixed = invokeCached(-227177655, {
                    (ReflectionRegistry.loadClass(944, 59, 48347.toChar()) as Class<*>)
                        .getMethod(decodeName(-1, 0, 0), Int::class.javaPrimitiveType)
                }, encoded) as Long
                // Second transform: combines the first result with the char's index, the seed and
                // the slice key. The same stored char can therefore produce different output at a
                // different position or with a different key.
                values[index] = invokeCached(1361024280, {
                    val type = ReflectionRegistry.loadClass(3128, 28, 0.toChar()) as Class<*>
                    // The array size is narrowed to Byte and then passed as base and as size minus
                    // 4. The method name this lookup resolves therefore depends on how many bytes
                    // nameBytes holds.
                    val size = nameBytes!!.size.toByte()
                    type.getMethod(
                        decodeName(-1, size.toShort(), (size - 4).toByte()),
                        Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                }, mixed, index.toLong(), TEXT_SEED, key) as Long
                // Must run once per iteration, because the loop condition reads cursor.position
                // and nothing else in the loop moves it.
                advance(cursor)
            }
            // Second pass, kept apart from the transforms. Each Long is narrowed to Int and then
            // to Char, keeping only the low 16 bits: for example, 65_601 becomes char code 65
            // because 65_601 − 65_536 = 65.
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                chars[cursor.position] = values[cursor.position].toInt().toChar()
                advance(cursor)
            }
            // Builds a new String from the char array. A length of 0 skips both loops and yields
            // an empty string.
            return String(chars)
        }

        /**
         * Hands the cursor step to a static method that receives the same cursor as both
         * arguments. The method is resolved once and then served from the cache under its own id.
         */
        private fun advance(cursor: DecodeCursor) {
            invokeCached(1381282073, {
                (ReflectionRegistry.loadClass(2535, 27, 0.toChar()) as Class<*>)
                    .getMethod(decodeName(-1, 1, 0), Any::class.java, Any::class.java)
            }, cursor, cursor)
        }

        // Looks the method up in the shared cache, resolving it on a miss, and unwraps invocation failures.
        private fun invokeCached(id: Int, resolve: () -> Method, vararg args: Any?): Any? {
            // The try covers both the lookup and the call, so a failure while resolving the
            // method, such as NoSuchMethodException, is rethrown through the same path as a
            // failure inside the invoked method.
            try {
                val cache = ReflectionRegistry.methods
                // ReflectionRegistry.methods is shared across call sites, so each id must stand
                // for exactly one method. Reusing an id would hand back a Method with the wrong
                // signature.
                var method = cache[id]
                // On a miss the lambda resolves the Method and the result is stored. Every later
                // call with the same id skips reflection entirely.
                if (method == null) {
                    method = resolve()
                    cache[id] = method
                }
                // Passing null as the receiver means the target must be static; Method.invoke
                // rejects a null receiver for an instance method. The vararg array is spread back
                // into separate arguments.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps any exception thrown by the target in
                // InvocationTargetException. Rethrowing its cause gives callers the original
                // exception, while errors with no cause, such as a failed lookup, are rethrown as
                // they are.
                throw e.cause ?: e
            }
        }

        /**
         * Builds an ISO-8859-1 string from a running value. The first byte is 101 minus base, and
         * each following byte is the previous value minus the next nameBytes entry.
         */
        private fun decodeName(offset: Short, base: Short, size: Byte): String {
            val bytes = nameBytes
            // Length is 1 − 3 × size: size 0 gives 1 byte, and size −2 gives 7. A positive size
            // gives a negative length, which makes ByteArray throw NegativeArraySizeException, so
            // callers pass zero or negative sizes.
            val length = 1 - size * 3
            // Position is incremented before it is used as an index, so the first entry read is
            // nameBytes[offset + 5]. With offset −1 that is index 4.
            var position = offset + 4
            // Start value of the running sequence, which is written as the first output byte.
            var value = 101 - base
            val out = ByteArray(length)
            // Index of the final byte. The loop returns right after writing it.
            val last = length - 1
            // When the delta table is null, the start value is reflected around last: with base 0
            // and length 1, value 101 becomes 0 − 101 = −101.
            if (bytes == null) {
                value = -value + last
            }
            var index = 0
            // Each pass writes the current value, checks for the final index, and only then reads
            // the next delta. A one-byte name therefore never touches nameBytes.
            while (true) {
                // toByte keeps only the low 8 bits, so a running value outside the byte range
                // wraps: 300 is stored as 44.
                out[index] = value.toByte()
                position++
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the returned string has
                    // exactly length chars.
                    return String(out, Charsets.ISO_8859_1)
                }
                // The next value is the previous value minus the table byte at position. Table
                // bytes are signed, so a negative entry raises the value instead of lowering it.
                index++
                value = -bytes!![position] + value
            }
        }
    }
}
