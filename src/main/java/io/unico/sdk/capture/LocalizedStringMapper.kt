/*
 * Builds a map from 53 string resource ids to display text, taking each text from an optional
 * TextProvider (directly or through TextProvider.dispatch) and otherwise decoding a default from a
 * char table. The object's init block fills keyBytes, the char table and the seed before any call
 * can reach buildStrings. For each default, buildStrings derives a key, a char count and a start
 * offset and hands them to decodeChars. decodeChars walks that slice one char at a time through
 * helper methods it finds by reflection and caches in ReflectiveLoader.methodCache; decodeString
 * builds those methods' names. Counters kept modulo 128 are shared across all calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.R
import kotlin.Pair
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.collections.mapOf

/**
 * Singleton holding the decode tables and counters; all state is static to the process, so every
 * caller of buildStrings reads the same table, seed and key bytes, and the counters keep running
 * across calls rather than resetting.
 */
object LocalizedStringMapper {
    /**
     * Byte table that decodeString walks to build method names; its size also feeds the arguments
     * for the second reflective lookup in decodeChars, which dereferences it with !! and so needs
     * initKeys to have run first.
     */
    private var keyBytes: ByteArray? = null
    private var keyValue = 0
    /**
     * Passed unchanged as the third long argument to the mixing method for every decoded char, so
     * changing it changes every default string at once.
     */
    private var seedValue = 0L
    /**
     * Encoded source for all default strings; each entry in buildStrings reads its own slice of it
     * through an offset and a count, so the slices must stay inside its 1107 chars.
     */
    private lateinit var decodedChars: CharArray
    /**
     * decodeCounter and decodeCounterAlt are updated on each character decodeChars handles; every
     * update takes a value modulo 128, so both stay in 0..127 when they start non-negative.
     */
    private var decodeCounter = 0
    private var decodeCounterAlt = 0
    /**
     * mapCounter and mapCounterAlt are rewritten by the init block and by some of the provider
     * branches in buildStrings, each time modulo 128, so they persist between calls and stay
     * within 0..127.
     */
    private var mapCounter = 0
    private var mapCounterAlt = 0

    init {
        // initKeys runs before loadCharTable and before any decode, so keyBytes is already set
        // when decodeChars later reads its size and decodeString walks it.
        initKeys()
        decodeCounter = 0
        decodeCounterAlt = 1
        mapCounter = 0
        mapCounterAlt = 1
        loadCharTable()
        // mapCounter was just set to 0, so step is 35 and mapCounterAlt ends the init block at 35
        // % 128 = 35.
        val step = mapCounter + 35
        mapCounterAlt = step % 128
        if (step % 2 == 0) {
            val x = 15 / 0
        }
    }

    // Fills the encoded char table and its seed.
    private fun loadCharTable() {
        // The buffer is sized to exactly the 1107 chars the entries in buildStrings use; the last
        // entry starts at offset 1097 with count 10, which ends at 1107.
        val buf = CharArray(1107)
        // ISO-8859-1 turns each source char into one byte and asCharBuffer reads the bytes back
        // two at a time in big-endian order, so the source must supply at least 2214 bytes or get
        // throws BufferUnderflowException.
        ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(buf, 0, 1107)
        decodedChars = buf
        seedValue = -1315465953987849350L
    }

    /**
     * JvmStatic lets Java callers call LocalizedStringMapper.buildStrings directly instead of
     * going through the INSTANCE field.
     */
    @JvmStatic
    fun buildStrings(callback: TextProvider?): Map<Int, String> {
        // mapCounterAlt is at least 0, so start is non-negative and mapCounter stays in 0..127
        // after the modulo.
        val start = mapCounterAlt + 77
        mapCounter = start % 128
        // Exactly 53 slots are filled, indices 0 to 52; requireNoNulls at the end throws
        // IllegalArgumentException if any slot is left null, so adding a string means growing this
        // size and adding its assignment.
        val pair = arrayOfNulls<Pair<Int, String>>(53)
        // Every entry follows this shape: ask the provider first, and only when that gives null
        // derive key, count and offset from platform calls with fixed arguments or sign tests,
        // decode into a one-slot array, cast the slot to String and intern it.
        pair[0] = Pair(R.string.FaceTec_accessibility_cancel_button, callback?.accessibilityCancelButton() ?: run {
            val key = (11091 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
            val count = ExpandableListView.getPackedPositionGroup(0L).toInt() + 8
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // The sign test maps a positive friction to 1, so offset is 1 - 1 = 0 and this first
            // default starts at the beginning of the char table.
            val offset = 1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            // intern returns the pooled instance for equal text, so repeated calls to buildStrings
            // hand back the same String object for each default rather than a fresh copy.
            str.intern()
        })
        pair[1] = Pair(R.string.FaceTec_accessibility_torch_button, callback?.accessibilityTorchButton() ?: run {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val key = (55092 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
            // Color.rgb(0, 0, 0) packs opaque black as 0xFF000000, which is -16777216 as an Int,
            // so count is -16777204 + 16777216 = 12 chars.
            val count = -16777204 - Color.rgb(0, 0, 0)
            val offset = (ViewConfiguration.getPressedStateDuration() shr 16) + 8
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        // The let block updates the counter and then returns whatever actionOk gives, so a null
        // from the provider still falls through to the decoded default.
        pair[2] = Pair(R.string.FaceTec_action_ok, callback?.let {
            mapCounterAlt = (mapCounter + 123) % 128
            it.actionOk()
        } ?: run {
            val key = (TextUtils.indexOf("", "", 0) + 32345).toChar()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val count = 2 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val offset = 21 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[3] = Pair(R.string.FaceTec_action_im_ready, callback?.actionImReady() ?: run {
            val key = ExpandableListView.getPackedPositionGroup(0L).toChar()
            val count = (ViewConfiguration.getTouchSlop() shr 8) + 12
            val offset = KeyEvent.getDeadChar(0, 0) + 22
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[4] = Pair(R.string.FaceTec_action_try_again, callback?.actionTryAgain() ?: run {
            val key = KeyEvent.getDeadChar(0, 0).toChar()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val count = 15 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
            val offset = (KeyEvent.getModifierMetaStateMask().toByte()) + 35
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[5] = Pair(R.string.FaceTec_action_continue, callback?.actionContinue() ?: run {
            val key = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
            val count = 8 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val offset = Gravity.getAbsoluteGravity(0, 0) + 49
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[6] = Pair(R.string.FaceTec_action_take_photo, callback?.let {
            // The provider is reached through TextProvider.dispatch, which gets it wrapped in a
            // one-element array, two constant ints and its identity hash; the result is cast with
            // as String?, so a non-String result throws ClassCastException and a null one falls
            // back to the default.
            TextProvider.dispatch(arrayOf<Any?>(it), 365989767, -365989765, System.identityHashCode(it)) as String?
        } ?: run {
            val key = ((ViewConfiguration.getLongPressTimeout() shr 16) + 43320).toChar()
            val count = 10 - View.resolveSize(0, 0)
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val offset = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 56
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[7] = Pair(R.string.FaceTec_action_retake_photo, callback?.let {
            val step = mapCounter + 41
            mapCounterAlt = step % 128
            if (step % 2 == 0) {
                it.actionRetakePhoto()
                throw NullPointerException()
            } else {
                it.actionRetakePhoto()
            }
        } ?: run {
            // TextUtils.lastIndexOf returns -1 when the char is absent, and the empty string never
            // contains '0', so the key is -1 - (-1) = 0.
            val key = (-1 - TextUtils.lastIndexOf("", '0')).toChar()
            val count = 10 - KeyEvent.getDeadChar(0, 0)
            val offset = KeyEvent.getDeadChar(0, 0) + 67
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[8] = Pair(R.string.FaceTec_action_accept_photo, callback?.actionAcceptPhoto() ?: run {
            val key = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 48529).toChar()
            val count = 7 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val packedPositionType = ExpandableListView.getPackedPositionType(0L)
            val offset = packedPositionType + 77
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        // Writes mapCounter from mapCounterAlt before asking the provider, so the counter moves
        // whenever a provider is present, whatever text it returns.
        pair[9] = Pair(R.string.FaceTec_action_confirm, callback?.let {
            mapCounter = (mapCounterAlt + 73) % 128
            it.actionConfirm()
        } ?: run {
            val key = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
            val uptimeMillis = SystemClock.uptimeMillis()
            val count = 21 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
            val offset = KeyEvent.normalizeMetaState(0) + 84
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[10] = Pair(R.string.FaceTec_action_skip_nfc, callback?.actionSkipNfc() ?: run {
            val key = TextUtils.indexOf("", "", 0).toChar()
            val count = (KeyEvent.getMaxKeyCode() shr 16) + 5
            val offset = 104 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[11] = Pair(R.string.FaceTec_camera_permission_header, callback?.cameraPermissionHeader() ?: run {
            val key = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
            val count = 13 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            // The distance of the point (0, 0) from the origin is 0, so the sign test gives 0 and
            // offset is exactly 109.
            val length = PointF.length(0.0f, 0.0f)
            val offset = 109 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[12] = Pair(R.string.FaceTec_camera_permission_message_enroll, callback?.cameraPermissionMessageEnroll() ?: run {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val key = ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 8602).toChar()
            val count = 57 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val offset = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 121
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[13] = Pair(R.string.FaceTec_camera_permission_message_auth, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), -1333251464, 1333251473, System.identityHashCode(it)) as String?
        } ?: run {
            val key = (ExpandableListView.getPackedPositionGroup(0L) + 4623).toChar()
            val count = View.resolveSize(0, 0) + 74
            val offset = 179 - View.MeasureSpec.getSize(0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[14] = Pair(R.string.FaceTec_camera_permission_enable_camera, callback?.cameraPermissionEnableCamera() ?: run {
            val key = (ExpandableListView.getPackedPositionType(0L) + 37055).toChar()
            // Color.argb(0, 0, 0, 0) packs to 0, so count is 16.
            val count = Color.argb(0, 0, 0, 0) + 16
            val offset = 253 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[15] = Pair(R.string.FaceTec_camera_permission_launch_settings, callback?.cameraPermissionLaunchSettings() ?: run {
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val key = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
            val count = 18 - MotionEvent.axisFromString("")
            val offset = 269 - TextUtils.getOffsetAfter("", 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[16] = Pair(R.string.FaceTec_feedback_center_face, callback?.feedbackCenterFace() ?: run {
            val key = (KeyEvent.keyCodeFromString("") + 22172).toChar()
            val count = 20 - (android.os.Process.getThreadPriority(0) + 20 shr 6)
            val offset = TextUtils.indexOf("", "", 0) + 288
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[17] = Pair(R.string.FaceTec_feedback_face_not_found, callback?.feedbackFaceNotFound() ?: run {
            val key = View.MeasureSpec.getMode(0).toChar()
            val count = (ViewConfiguration.getEdgeSlop() shr 16) + 20
            val offset = TextUtils.getTrimmedLength("") + 308
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[18] = Pair(R.string.FaceTec_feedback_face_not_looking_straight_ahead, callback?.let {
            val step = mapCounterAlt + 99
            mapCounter = step % 128
            if (step % 2 != 0) {
                val text = it.feedbackFaceNotLookingStraightAhead()
                val x = 1 / 0
                text
            } else {
                it.feedbackFaceNotLookingStraightAhead()
            }
        } ?: run {
            val key = TextUtils.indexOf("", "", 0, 0).toChar()
            val count = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 18
            val offset = TextUtils.getOffsetBefore("", 0) + 328
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[19] = Pair(R.string.FaceTec_feedback_face_not_upright, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), 1176391447, -1176391444, System.identityHashCode(it)) as String?
        } ?: run {
            val key = KeyEvent.normalizeMetaState(0).toChar()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val count = 22 + (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
            // Adding Color.rgb(0, 0, 0), which is -16777216, gives an offset of 16777562 -
            // 16777216 = 346.
            val offset = 16777562 + Color.rgb(0, 0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[20] = Pair(R.string.FaceTec_feedback_hold_steady, callback?.let {
            val step = mapCounter + 99
            mapCounterAlt = step % 128
            if (step % 2 == 0) {
                val holdSteady = it.feedbackHoldSteady()
                val s = 92 / 0
                holdSteady
            } else {
                it.feedbackHoldSteady()
            }
        } ?: run {
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val key = ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 48877).toChar()
            val complexToFloat = TypedValue.complexToFloat(0)
            val count = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 11
            val offset = TextUtils.getTrimmedLength("") + 368
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[21] = Pair(R.string.FaceTec_feedback_move_phone_away, callback?.let {
            mapCounterAlt = (mapCounter + 91) % 128
            it.feedbackMovePhoneAway()
        } ?: run {
            val key = (8971 - (android.os.Process.getThreadPriority(0) + 20 shr 6)).toChar()
            val count = 26 - View.combineMeasuredStates(0, 0)
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val offset = 380 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[22] = Pair(R.string.FaceTec_feedback_move_phone_closer, callback?.feedbackMovePhoneCloser() ?: run {
            // indexOf on the empty string finds no '0' and returns -1, so the key is 50236.
            val key = (TextUtils.indexOf("", '0', 0) + 50237).toChar()
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val count = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 21
            val offset = 404 - TextUtils.lastIndexOf("", '0', 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[23] = Pair(R.string.FaceTec_feedback_move_phone_to_eye_level, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), -853317051, 853317056, System.identityHashCode(it)) as String?
        } ?: run {
            val resolveOpacity = Drawable.resolveOpacity(0, 0)
            val key = resolveOpacity.toChar()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val count = 17 + (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
            val offset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 328
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[24] = Pair(R.string.FaceTec_feedback_use_even_lighting, callback?.feedbackUseEvenLighting() ?: run {
            val key = (Color.argb(0, 0, 0, 0) + 42307).toChar()
            val count = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 26
            val offset = 426 - TextUtils.indexOf("", '0', 0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[25] = Pair(R.string.FaceTec_idscan_type_selection_header, callback?.idscanTypeSelectionHeader() ?: run {
            // getMirror returns '0' unchanged because it has no mirrored form, so 48 - 48 gives a
            // key of 0.
            val key = (48 - AndroidCharacter.getMirror('0').code).toChar()
            val count = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 17
            val offset = 452 - TextUtils.lastIndexOf("", '0', 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[26] = Pair(R.string.FaceTec_idscan_capture_tap_to_focus_message, callback?.idscanCaptureTapToFocusMessage() ?: run {
            val key = (TextUtils.lastIndexOf("", '0') + 39488).toChar()
            val count = 76 - AndroidCharacter.getMirror('0').code
            val packedPositionChild = ExpandableListView.getPackedPositionChild(0L)
            val offset = packedPositionChild + 471
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[27] = Pair(R.string.FaceTec_idscan_capture_hold_steady_message, callback?.idscanCaptureHoldSteadyMessage() ?: run {
            val key = View.resolveSize(0, 0).toChar()
            val count = 12 - View.MeasureSpec.getSize(0)
            val offset = (android.os.Process.getThreadPriority(0) + 20 shr 6) + 498
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[28] = Pair(R.string.FaceTec_instructions_header_ready_1, callback?.instructionsHeaderReady1() ?: run {
            val key = TextUtils.indexOf("", "", 0, 0).toChar()
            val maxVolume = AudioTrack.getMaxVolume()
            val count = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 19
            val packedPositionType = ExpandableListView.getPackedPositionType(0L).toInt()
            val offset = 510 - packedPositionType
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[29] = Pair(R.string.FaceTec_instructions_header_ready_2, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), 97567416, -97567410, System.identityHashCode(it)) as String?
        } ?: run {
            val key = (543 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
            val length = PointF.length(0.0f, 0.0f)
            val count = 13 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            val offset = (ViewConfiguration.getEdgeSlop() shr 16) + 530
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[30] = Pair(R.string.FaceTec_instructions_message_ready_1, callback?.instructionsMessageReady1() ?: run {
            val key = (View.MeasureSpec.getSize(0) + 19642).toChar()
            val uptimeMillis = SystemClock.uptimeMillis()
            val count = 40 + (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
            val offset = 542 - TextUtils.indexOf("", '0', 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[31] = Pair(R.string.FaceTec_instructions_message_ready_2, callback?.let {
            val step = mapCounterAlt + 121
            mapCounter = step % 128
            if (step % 2 != 0) {
                it.instructionsMessageReady2()
                throw NullPointerException()
            } else {
                it.instructionsMessageReady2()
            }
        } ?: run {
            val key = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
            val count = 44 + TextUtils.indexOf("", "", 0)
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val offset = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 583
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[32] = Pair(R.string.FaceTec_presession_frame_your_face, callback?.presessionFrameYourFace() ?: run {
            val key = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
            val count = 26 - KeyEvent.getDeadChar(0, 0)
            val offset = 628 - View.combineMeasuredStates(0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[33] = Pair(R.string.FaceTec_presession_position_face_straight_in_oval, callback?.presessionPositionFaceStraightInOval() ?: run {
            val key = (ImageFormat.getBitsPerPixel(0) + 1).toChar()
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val count = 17 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
            val offset = 653 - TextUtils.lastIndexOf("", '0', 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[34] = Pair(R.string.FaceTec_presession_hold_steady_3, callback?.presessionHoldSteady3() ?: run {
            val key = (ExpandableListView.getPackedPositionGroup(0L) + 3631).toChar()
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val count = 19 + (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
            val offset = 670 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[35] = Pair(R.string.FaceTec_presession_hold_steady_2, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), 1060205016, -1060205008, System.identityHashCode(it)) as String?
        } ?: run {
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val key = ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 36163).toChar()
            val count = (KeyEvent.getModifierMetaStateMask().toByte()) + 20
            val offset = KeyEvent.keyCodeFromString("") + 689
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[36] = Pair(R.string.FaceTec_presession_hold_steady_1, callback?.let {
            mapCounterAlt = (mapCounter + 59) % 128
            it.presessionHoldSteady1()
        } ?: run {
            val key = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
            val count = 19 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val offset = View.resolveSizeAndState(0, 0, 0) + 708
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[37] = Pair(R.string.FaceTec_presession_remove_dark_glasses, callback?.let {
            val step = mapCounter + 81
            mapCounterAlt = step % 128
            if (step % 2 == 0) {
                val removeDarkGlasses = it.presessionRemoveDarkGlasses()
                val x = 16 / 0
                removeDarkGlasses
            } else {
                it.presessionRemoveDarkGlasses()
            }
        } ?: run {
            val key = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
            val count = 24 + TextUtils.indexOf("", "", 0, 0)
            val offset = 727 - Color.argb(0, 0, 0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[38] = Pair(R.string.FaceTec_presession_neutral_expression, callback?.presessionNeutralExpression() ?: run {
            val key = (955 - android.os.Process.getGidForName("")).toChar()
            val count = 40 + TextUtils.lastIndexOf("", '0', 0)
            val offset = 751 - TextUtils.indexOf("", "")
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[39] = Pair(R.string.FaceTec_presession_conditions_too_bright, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), -1744131647, 1744131647, System.identityHashCode(it)) as String?
        } ?: run {
            val key = TextUtils.getTrimmedLength("").toChar()
            val count = 16 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val offset = Gravity.getAbsoluteGravity(0, 0) + 790
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[40] = Pair(R.string.FaceTec_presession_brighten_your_environment, callback?.presessionBrightenYourEnvironment() ?: run {
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val key = ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()
            val count = View.getDefaultSize(0, 0) + 20
            val packedPositionGroup = ExpandableListView.getPackedPositionGroup(0L).toInt()
            val offset = 806 - packedPositionGroup
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[41] = Pair(R.string.FaceTec_result_facescan_upload_message, callback?.resultFacescanUploadMessage() ?: run {
            val key = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
            val count = Color.blue(0) + 50
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val offset = 826 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[42] = Pair(R.string.FaceTec_result_success_message, callback?.resultSuccessMessage() ?: run {
            val key = (ExpandableListView.getPackedPositionChild(0L) + 57133).toChar()
            val count = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 8
            val offset = 876 - KeyEvent.getDeadChar(0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[43] = Pair(R.string.FaceTec_result_idscan_upload_message, callback?.resultIdscanUploadMessage() ?: run {
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val key = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar()
            val count = 50 - View.combineMeasuredStates(0, 0)
            // This default shares its offset, 826, with the two entries next to it, so all three
            // decode from the same stretch of the table and differ only in key and count.
            val offset = (ViewConfiguration.getFadingEdgeLength() shr 16) + 826
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[44] = Pair(R.string.FaceTec_result_nfc_upload_message, callback?.resultNfcUploadMessage() ?: run {
            val key = ExpandableListView.getPackedPositionGroup(0L).toChar()
            val count = 49 - TextUtils.lastIndexOf("", '0', 0)
            val offset = (ViewConfiguration.getTouchSlop() shr 8) + 826
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[45] = Pair(R.string.FaceTec_result_idscan_unsuccess_message, callback?.resultIdscanUnsuccessMessage() ?: run {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val key = (38374 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar()
            val resolveOpacity = Drawable.resolveOpacity(0, 0)
            val count = 54 - resolveOpacity
            val offset = TextUtils.getOffsetAfter("", 0) + 884
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[46] = Pair(R.string.FaceTec_retry_header, callback?.retryHeader() ?: run {
            val keyCodeFromString = KeyEvent.keyCodeFromString("")
            val key = keyCodeFromString.toChar()
            val lastIndexOf = TextUtils.lastIndexOf("", '0', 0)
            val count = lastIndexOf + 21
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val offset = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 937
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[47] = Pair(R.string.FaceTec_retry_subheader_message, callback?.retrySubheaderMessage() ?: run {
            val maxVolume = AudioTrack.getMaxVolume()
            val key = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val count = 38 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val offset = TextUtils.indexOf("", "", 0) + 958
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[48] = Pair(R.string.FaceTec_retry_instruction_message_1, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), 1348454899, -1348454898, System.identityHashCode(it)) as String?
        } ?: run {
            val uptimeMillis = SystemClock.uptimeMillis()
            val key = (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
            val gidForName = android.os.Process.getGidForName("")
            val count = 29 + gidForName
            val minVolume = AudioTrack.getMinVolume()
            val offset = 995 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[49] = Pair(R.string.FaceTec_retry_instruction_message_2, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), 485723603, -485723599, System.identityHashCode(it)) as String?
        } ?: run {
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val key = ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 58432).toChar()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val count = 32 + (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
            val offset = 1022 - TextUtils.lastIndexOf("", '0')
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[50] = Pair(R.string.FaceTec_retry_instruction_message_3, callback?.retryInstructionMessage3() ?: run {
            val key = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 48945).toChar()
            val count = 31 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val offset = 1056 - Color.blue(0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[51] = Pair(R.string.FaceTec_retry_your_image_label, callback?.let {
            TextProvider.dispatch(arrayOf<Any?>(it), 1444495016, -1444495009, System.identityHashCode(it)) as String?
        } ?: run {
            val key = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 64257).toChar()
            val count = 10 + View.MeasureSpec.makeMeasureSpec(0, 0)
            val offset = 1088 + TextUtils.lastIndexOf("", '0')
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        pair[52] = Pair(R.string.FaceTec_retry_ideal_image_label, callback?.retryIdealImageLabel() ?: run {
            val key = (48 - AndroidCharacter.getMirror('0').code).toChar()
            val resolveOpacity = Drawable.resolveOpacity(0, 0)
            val count = 10 - resolveOpacity
            val combineMeasuredStates = View.combineMeasuredStates(0, 0)
            val offset = combineMeasuredStates + 1097
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, count, offset, out)
            val str = out[0] as String
            str.intern()
        })
        // The spread Pairs become map entries in array order; if two Pairs carried the same id the
        // later one would replace the earlier, so resource ids must stay distinct.
        return mapOf(*pair.requireNoNulls())
    }

    // Decodes `count` chars of the char table starting at `offset`, using helper methods resolved by reflection.
    private fun decodeChars(key: Char, count: Int, offset: Int, out: Array<Any?>) {
        // DecodeState carries the loop index; the same object is handed to the reflective stepping
        // method, which is how that method and this loop share position.
        val state = DecodeState()
        val decoded = LongArray(count)
        state.index = 0
        // Nothing in this loop body increments state.index itself; the loop only ends because the
        // reflective call on state near its end moves the index forward.
        while (state.index < count) {
            val index = state.index
            val step = decodeCounter + 47
            decodeCounterAlt = step % 128
            // Reads the encoded char at offset + index, so offset + count must not exceed the
            // table's 1107 chars or the read throws ArrayIndexOutOfBoundsException.
            val tableChar = decodedChars[offset + index]
            val methodCache = ReflectiveLoader.methodCache
            val charValue = try {
                // Each helper is resolved once under a fixed int key and reused on every later
                // char and every later string; only the first miss pays for loadClass,
                // decodeString and getMethod.
                var method = methodCache[-227177655]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val owner = ReflectiveLoader.loadClass(
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 944,
                        TextUtils.getCapsMode("", 0, 0) + 59,
                        (Color.rgb(0, 0, 0) + 16825563).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, (-1).toByte(), 0, name)
                    // The helper is looked up with a single primitive int parameter, and invoke
                    // passes null as the receiver, which works only for a static method.
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methodCache[-227177655] = method
                }
                (method as Method).invoke(null, tableChar.code) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps anything the helper throws in InvocationTargetException;
                // rethrowing the cause passes the helper's own exception straight to the caller of
                // buildStrings.
                throw e.cause ?: e
            }
            // The mixing helper gets the converted char, its position within the string, the
            // shared seed and the key's code, so the same table char yields different output at
            // different positions or keys.
            val position = state.index.toLong()
            val seed = seedValue
            val mixed = try {
                var method = methodCache[1361024280]
                if (method == null) {
                    val classId = 3128 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectiveLoader.loadClass(
                        classId,
                        28 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (-1 - android.os.Process.getGidForName("")).toChar()
                    ) as Class<*>
                    // The size of keyBytes is cut to a byte and used both as the seed for
                    // decodeString and as the base for its start index, so the name built here
                    // depends on the table's length.
                    val tableSize = keyBytes!!.size.toByte()
                    val start = (tableSize - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeString(tableSize.toInt(), start, (start + 1).toByte().toShort(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    methodCache[1361024280] = method
                }
                (method as Method).invoke(null, charValue, position, seed, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Results stay as Long until every char has been mixed; the second loop narrows them
            // to chars.
            decoded[index] = mixed
            try {
                var method = methodCache[1381282073]
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(
                        2535 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        ImageFormat.getBitsPerPixel(0) + 28,
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(1, (-1).toByte(), 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[1381282073] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // decodeCounterAlt was set at the top of this pass, so decodeCounter ends each pass at
            // (decodeCounterAlt + 107) % 128.
            val next = decodeCounterAlt + 107
            decodeCounter = next % 128
        }
        // A second pass narrows each decoded Long to a char; state.index is reset to 0 because the
        // first loop left it at count.
        val chars = CharArray(count)
        state.index = 0
        while (state.index < count) {
            val index = state.index
            val step = decodeCounterAlt + 53
            // decodeCounterAlt is not written inside this loop, so step has the same value on
            // every pass and the same branch is taken for all chars of one string.
            decodeCounter = step % 128
            if (step % 2 != 0) {
                chars[index] = decoded[index].toInt().toChar()
                try {
                    val methodCache = ReflectiveLoader.methodCache
                    var method = methodCache[1381282073]
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass(
                            2534 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 27,
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(1, (-1).toByte(), 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[1381282073] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val x = 32 / 0
            } else {
                // toInt keeps the low 32 bits and toChar the low 16, so a decoded value of 0x10041
                // becomes the char 0x0041.
                chars[index] = decoded[index].toInt().toChar()
                try {
                    val methodCache = ReflectiveLoader.methodCache
                    var method = methodCache[1381282073]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectiveLoader.loadClass(
                            2536 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 26,
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(1, (-1).toByte(), 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[1381282073] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Results leave through the one-slot array; buildStrings casts slot 0 to String and
        // interns it.
        out[0] = String(chars)
    }

    // Builds a method name from the key table; each byte becomes one char with a zero high byte.
    private fun decodeString(seed: Int, tableStart: Byte, sizeParam: Short, out: Array<Any?>) {
        // A count of 0 never enters either loop in decodeChars, and decodeString is only reached
        // on a cache miss there, so for a length of 1 the table is never read.
        val table = keyBytes
        // The name length is 1 - 4 * sizeParam: sizeParam 0 gives 1 char and -4 gives 17, while
        // any positive sizeParam gives a negative length and ByteArray throws
        // NegativeArraySizeException.
        val length = 1 - sizeParam * 4
        // tableIndex is incremented before each table read, so the first byte read is at
        // tableStart + 5, one step past this starting value.
        var tableIndex = tableStart + 4
        // The first char's value is 101 - seed; each following char adds the next table byte to
        // the running value, so chars are running sums rather than direct lookups.
        var value = 101 - seed
        val bytes = ByteArray(length)
        var index = 0
        if (table == null) {
            value += length
        }
        while (true) {
            // toByte keeps only the low 8 bits of the running sum, so a value of 300 is stored as
            // 44 and the sum wraps instead of overflowing the byte.
            bytes[index] = value.toByte()
            tableIndex++
            if (++index == length) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so every name char
                // lies in 0..255 with a zero high byte.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // The table is only read after the length check, so a one-char name returns before
            // this line; longer names read one byte per extra char.
            value += table!![tableIndex]
        }
    }

    private fun initKeys() {
        // Sets the key table and keyValue; the init block calls this before anything else, which
        // is what keyBytes!! in decodeChars relies on.
        keyBytes = byteArrayOf()
        keyValue = 242
    }
}
