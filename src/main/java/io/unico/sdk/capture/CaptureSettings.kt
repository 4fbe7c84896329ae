/*
 * Models capture settings that Gson fills from JSON keys such as clientUnicoId, sdkKey, cameraType
 * and maxAttempts, with a nested session under productionKeyMobile. Each constructor records a
 * shape number, and toString branches on it. Shape 2 yields a decoded label plus the session, and
 * any other shape yields every serialized field preceded by a label decoded at run time. The
 * companion's decoders build those labels char by char, calling static methods found by reflection
 * and cached by integer key in MethodCache or ReflectiveLoader. equals and hashCode cover only the
 * thirteen serialized fields, never session, shape or sourceValues.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Holds the capture [session] stored under the `productionKeyMobile` key.
 */
class CaptureSettings {
    // The shape that holds only the capture [session] stored under the `productionKeyMobile` key.
    @field:SerializedName("productionKeyMobile")
    var session: CaptureSession? = null
        /**
         * Only Gson's reflective field write or the session constructor can set it; the other two
         * constructors leave it null.
         */
        private set
    // Which constructor built this: 1 (none, as Gson does), 2 (a session), 3 (ten values).
    private var shape = 1

    /**
     * Keeps shape 1 and every field at its default; this is the form Gson can call before writing
     * the serialized fields.
     */
    constructor()

    /**
     * Shape 2 is the only value toString treats specially, sending it to toString2.
     */
    constructor(session: CaptureSession) {
        shape = 2
        this.session = session
    }

    // The ten values DefaultCaptureSettingsSource builds it from, in its order (shape 3).
    var sourceValues: List<String?> = emptyList()
        /**
         * Filled only by the ten-value constructor; the other constructors leave it empty.
         */
        private set

    constructor(
        label: String, name: String?, validation: String?, webServiceUrl: String?, url: String?, fifth: String?,
        captureIdentifier: String?, token: String?, eighth: String?, ninth: String?
    ) {
        // toString has no branch for shape 3, so this shape prints the same way as shape 1.
        shape = 3
        // Arguments are kept in parameter order with nulls as given; none of them reaches the
        // serialized fields, which keep their defaults.
        sourceValues = listOf(label, name, validation, webServiceUrl, url, fifth, captureIdentifier, token, eighth, ninth)
    }

    /**
     * No constructor assigns these vals, so they differ from their defaults only after Gson writes
     * them by reflection during deserialization.
     */
    @SerializedName(value = "clientUnicoId")
    val clientUnicoId: String = "";

    @SerializedName(value = "clientName")
    private val clientName: String = ""

    @SerializedName(value = "sdkKey")
    private val sdkKey: String = ""

    @SerializedName(value = "sdkDesc")
    private val sdkDesc: String = ""

    @SerializedName(value = "active")
    private val active: Boolean = false

    @SerializedName(value = "signKeyTime")
    private val signKeyTime: Long = 0

    @SerializedName(value = "motorName")
    val motorName: String = ""

    @SerializedName(value = "hseService")
    private val hseService: Boolean = false

    @SerializedName(value = "appSecRanking")
    private val appSecRanking: Boolean = false

    @SerializedName(value = "captureService")
    private val captureService: Boolean = false

    @SerializedName(value = "enableLogo")
    val enableLogo: Boolean = false

    /**
     * Nullable: hashCode and toString call Kotlin's Any? extensions on it, which give 0 and the
     * text null for a missing value instead of throwing.
     */
    @SerializedName(value = "cameraType")
    val cameraType: CameraType? = null

    /**
     * Stays 0 when the JSON omits the key.
     */
    @SerializedName(value = "maxAttempts")
    val maxAttempts: Int = 0

    /**
     * Two instances built by different constructors compare equal when their serialized fields
     * match, because session, shape and sourceValues are left out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureSettings) return false

        if (clientUnicoId != other.clientUnicoId) return false
        if (clientName != other.clientName) return false
        if (sdkKey != other.sdkKey) return false
        if (sdkDesc != other.sdkDesc) return false
        if (active != other.active) return false
        if (signKeyTime != other.signKeyTime) return false
        if (motorName != other.motorName) return false
        if (hseService != other.hseService) return false
        if (appSecRanking != other.appSecRanking) return false
        if (captureService != other.captureService) return false
        if (enableLogo != other.enableLogo) return false
        if (cameraType != other.cameraType) return false
        if (maxAttempts != other.maxAttempts) return false

        return true
    }

    /**
     * Folds the fields with multiplier 31 in the same order as equals, so equal objects hash
     * alike, and booleans add 1 or 0. For example, if the running result is 2 and active is true,
     * the next value is 31 * 2 + 1 = 63.
     */
    override fun hashCode(): Int {
        var result = clientUnicoId.hashCode()
        result = 31 * result + clientName.hashCode()
        result = 31 * result + sdkKey.hashCode()
        result = 31 * result + sdkDesc.hashCode()
        result = 31 * result + (if (active) 1 else 0)
        result = 31 * result + signKeyTime.hashCode()
        result = 31 * result + motorName.hashCode()
        result = 31 * result + (if (hseService) 1 else 0)
        result = 31 * result + (if (appSecRanking) 1 else 0)
        result = 31 * result + (if (captureService) 1 else 0)
        result = 31 * result + (if (enableLogo) 1 else 0)
        result = 31 * result + cameraType.hashCode()
        result = 31 * result + maxAttempts
        return result
    }

    /**
     * Every shape except 2 builds its text the same way. Each label is decoded into a one-slot
     * array, cast to String and interned, and then labels and field values alternate in
     * declaration order. Each decoder argument is a constant combined with a platform query or a
     * clock sign.
     */
    override fun toString(): String {
        if (shape == 2) return toString2()
        // The clock's sign, mapped to -1, 0 or 1, is added to 42 to give the length of the first
        // label.
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val prefixOut = arrayOfNulls<Any>(1)
        decodeShifted(
            156 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            "",
            true,
            TextUtils.indexOf("", "", 0, 0) + 5,
            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 42,
            prefixOut
        )
        // Both decoders finish by storing a String in out[0], which this cast relies on.
        val prefix = (prefixOut[0] as String).intern()

        val beforeClientNameOut = arrayOfNulls<Any>(1)
        decodeShifted(
            144 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            "",
            true,
            9 - KeyEvent.normalizeMetaState(0),
            13 - (Process.myPid() shr 22),
            beforeClientNameOut
        )
        val beforeClientName = (beforeClientNameOut[0] as String).intern()

        val beforeSdkKeyOut = arrayOfNulls<Any>(1)
        decodeShifted(
            TextUtils.indexOf("", '0', 0) + 140,
            "",
            false,
            ExpandableListView.getPackedPositionChild(0L) + 6,
            9 - (Process.myPid() shr 22),
            beforeSdkKeyOut
        )
        val beforeSdkKey = (beforeSdkKeyOut[0] as String).intern()

        val beforeSdkDescOut = arrayOfNulls<Any>(1)
        decodePairs(
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 10,
            "",
            (65 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte(),
            beforeSdkDescOut
        )
        val beforeSdkDesc = (beforeSdkDescOut[0] as String).intern()

        val uptimeMillis = SystemClock.uptimeMillis()
        val beforeActiveOut = arrayOfNulls<Any>(1)
        decodeShifted(
            KeyEvent.normalizeMetaState(0) + 140,
            "",
            true,
            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 8,
            TextUtils.indexOf("", '0') + 10,
            beforeActiveOut
        )
        val beforeActive = (beforeActiveOut[0] as String).intern()

        val beforeSignKeyTimeOut = arrayOfNulls<Any>(1)
        decodePairs(
            KeyEvent.getModifierMetaStateMask().toByte() + 15,
            "",
            (6 - TextUtils.indexOf("", '0')).toByte(),
            beforeSignKeyTimeOut
        )
        val beforeSignKeyTime = (beforeSignKeyTimeOut[0] as String).intern()

        val beforeMotorNameOut = arrayOfNulls<Any>(1)
        decodePairs(
            12 - TextUtils.indexOf("", "", 0, 0),
            "",
            (75 - ImageFormat.getBitsPerPixel(0)).toByte(),
            beforeMotorNameOut
        )
        val beforeMotorName = (beforeMotorNameOut[0] as String).intern()

        val beforeHseServiceOut = arrayOfNulls<Any>(1)
        decodeShifted(
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 145,
            "",
            true,
            TextUtils.getTrimmedLength("") + 7,
            TextUtils.indexOf("", "") + 13,
            beforeHseServiceOut
        )
        val beforeHseService = (beforeHseServiceOut[0] as String).intern()

        val beforeAppSecRankingOut = arrayOfNulls<Any>(1)
        decodePairs(
            Color.red(0) + 16,
            "",
            (View.resolveSizeAndState(0, 0, 0) + 98).toByte(),
            beforeAppSecRankingOut
        )
        val beforeAppSecRanking = (beforeAppSecRankingOut[0] as String).intern()

        val beforeCaptureServiceOut = arrayOfNulls<Any>(1)
        decodePairs(
            -16777199 - Color.rgb(0, 0, 0),
            "",
            (94 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte(),
            beforeCaptureServiceOut
        )
        val beforeCaptureService = (beforeCaptureServiceOut[0] as String).intern()

        val scrollFriction = ViewConfiguration.getScrollFriction()
        val beforeEnableLogoOut = arrayOfNulls<Any>(1)
        decodeShifted(
            143 - TextUtils.indexOf("", "", 0),
            "",
            false,
            TextUtils.lastIndexOf("", '0', 0) + 13,
            14 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
            beforeEnableLogoOut
        )
        val beforeEnableLogo = (beforeEnableLogoOut[0] as String).intern()

        val beforeCameraTypeOut = arrayOfNulls<Any>(1)
        decodePairs(
            13 - KeyEvent.keyCodeFromString(""),
            "",
            (64 - View.MeasureSpec.getSize(0)).toByte(),
            beforeCameraTypeOut
        )
        val beforeCameraType = (beforeCameraTypeOut[0] as String).intern()

        // Converting through Kotlin's Any?.toString gives the text null for a missing camera type
        // rather than throwing.
        val cameraTypeText = cameraType.toString()
        val beforeMaxAttemptsOut = arrayOfNulls<Any>(1)
        decodeShifted(
            148 - (ViewConfiguration.getLongPressTimeout() shr 16),
            "",
            true,
            -TextUtils.lastIndexOf("", '0', 0, 0),
            View.combineMeasuredStates(0, 0) + 14,
            beforeMaxAttemptsOut
        )
        val beforeMaxAttempts = (beforeMaxAttemptsOut[0] as String).intern()

        // Each label sits in front of its value in the same field order as equals; booleans and
        // the Long are turned into text by the concatenation.
        return prefix + clientUnicoId +
                beforeClientName + clientName +
                beforeSdkKey + sdkKey +
                beforeSdkDesc + sdkDesc +
                beforeActive + active +
                beforeSignKeyTime + signKeyTime +
                beforeMotorName + motorName +
                beforeHseService + hseService +
                beforeAppSecRanking + appSecRanking +
                beforeCaptureService + captureService +
                beforeEnableLogo + enableLogo +
                beforeCameraType + cameraTypeText +
                beforeMaxAttempts + maxAttempts + ""
    }

    /**
     * Decodes a label through decodeString with a length derived from keyCodeFromString, then
     * appends the session, which prints as null when unset. It also updates nextIndex from
     * childIndex before returning the same text.
     */
    private fun toString2(): String {
        val i = 53 - KeyEvent.keyCodeFromString("")
        val os = arrayOfNulls<Any>(1)
        decodeString("", i, os)
        val s = (os[0] as String).intern() + session + ""
        // Counter check; the failing branch is only reached in an inconsistent counter state
        val i1 = childIndex + 87
        // childIndex is not changed here, so with its initial 0 the sum is 87 and nextIndex
        // becomes 87 on every call.
        nextIndex = i1 % 128
        if (i1 % 2 == 0) {
            try {
                val i2 = 94 / 0
                return s
            } catch (e: Throwable) {
                throw e
            }
        }
        return s
    }
    companion object {
        /**
         * BYTE_TABLE supplies the steps of decodeBytes' running sum. PAIR_ALPHABET and PAIR_WIDTH
         * are each passed through a cached one-int method before decodePairs uses them as grid
         * chars and grid width.
         */
        private val BYTE_TABLE: ByteArray? = byteArrayOf()
        /**
         * Sent as the second argument, alongside each shifted char code, to the cached two-int
         * method in decodeShifted.
         */
        private const val SHIFT_KEY = -1693363982
        private val PAIR_ALPHABET: CharArray? = charArrayOf()
        private const val PAIR_WIDTH = '\ub536'

        /**
         * Looks up a cached reflective method (resolving and caching it on a miss) and invokes it
         * statically, rethrowing the underlying cause of any failure.
         */
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            try {
                val methods = MethodCache.methods
                var method = methods[key]
                // The lookup lambda runs only when the key has no entry; later calls with the same
                // key reuse the stored Method without loading classes or decoding names again.
                if (method == null) {
                    method = lookup()
                    methods[key] = method
                }
                // The receiver is null, so every method cached this way must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a target's exception in InvocationTargetException. Rethrowing
                // its cause lets callers see the target's own exception, and a failure without a
                // cause is rethrown as is.
                throw e.cause ?: e
            }
        }

        // Shifts each char, then optionally rotates and reverses the result.
        private fun decodeShifted(
            offset: Int,
            text: String?,
            reverse: Boolean,
            rotation: Int,
            length: Int,
            out: Array<Any?>
        ) {
            // text may be null only when length is 0, since the loop reads chars!! at each index
            // below length; text must also hold at least length chars.
            val chars = text?.toCharArray()
            val state = ShiftCipherState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.currentChar = chars!![index]
                // The offset is added to the char code and truncated to 16 bits by toChar; for
                // example, offset 140 on code 10 gives code 150.
                val shifted = (offset + state.currentChar.code).toChar()
                result[index] = shifted
                // The shifted char is replaced by the Char that the cached two-int method returns
                // when given its code and SHIFT_KEY.
                result[index] = invokeCached(1734737886, arrayOf<Any?>(shifted.code, SHIFT_KEY)) {
                    val owner = MethodCache.loadClass(
                        1359 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        TextUtils.getOffsetAfter("", 0) + 51,
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(-1, 0, 0x13, name)
                    owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                } as Char
                // state.index is never incremented in this loop, so the loop can end only if this
                // cached call, handed state twice, advances it.
                invokeCached(2129394492, arrayOf<Any?>(state, state)) {
                    (MethodCache.loadClass(
                        TextUtils.indexOf("", "", 0) + 3225,
                        84 - AndroidCharacter.getMirror('0').code,
                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 28787).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
            // Rotates left by rotation places; for example, length 5 with rotation 2 turns abcde
            // into cdeab. A rotation above length gives a negative copy length, which arraycopy
            // rejects with an exception, and a rotation of zero or less skips the step.
            if (rotation > 0) {
                state.rotation = rotation
                // The copy is needed because both arraycopy calls write into result while reading
                // the original order.
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal fills a new array; for example, with length 3, index 0 takes result[2]. As
            // above, the index advances only through the cached call.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    invokeCached(2129394492, arrayOf<Any?>(state, state)) {
                        (MethodCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 3225,
                            36 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (TextUtils.getTrimmedLength("") + 28787).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                }
                result = reversed
            }
            // Callers read the result from out[0] and intern it.
            out[0] = String(result)
        }

        // Decodes char pairs against a square alphabet grid, then masks every char.
        private fun decodePairs(length: Int, text: String?, key: Byte, out: Array<Any?>) {
            val chars = text?.toCharArray()
            val state = PairCipherState()
            // When PAIR_ALPHABET is present, each of its chars is replaced by the cached one-int
            // method's Char before any grid lookup. When it is null, only the equal-pair and
            // odd-tail paths avoid alphabet!!.
            var alphabet = PAIR_ALPHABET
            if (alphabet != null) {
                val decoded = CharArray(alphabet.size)
                var index = 0
                while (index < alphabet.size) {
                    decoded[index] = invokeCached(-1127445508, arrayOf<Any?>(alphabet[index].code)) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        (MethodCache.loadClass(
                            3225 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            37 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (KeyEvent.keyCodeFromString("") + 28787).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    } as Char
                    index++
                }
                alphabet = decoded
            }
            // The grid width is the code of PAIR_WIDTH after the same one-int mapping, and all row
            // and column arithmetic below uses this derived value.
            val width = (invokeCached(-1127445508, arrayOf<Any?>(PAIR_WIDTH.code)) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                (MethodCache.loadClass(
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 3225,
                    37 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                    (MotionEvent.axisFromString("") + 28788).toChar()
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
            } as Char).code
            val result = CharArray(length)
            val pairedLength: Int
            // An odd length decodes its final char alone by subtracting key and pairs the rest;
            // for example, length 5 pairs indices 0–1 and 2–3 and handles index 4 alone.
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (chars!![pairedLength].code - key).toChar()
            } else {
                pairedLength = length
            }
            // With fewer than two paired chars the grid loop is skipped, and only the final mask
            // applies.
            if (pairedLength > 1) {
                state.index = 0
                while (state.index < pairedLength) {
                    val index = state.index
                    state.first = chars!![index]
                    state.second = chars[index + 1]
                    // A pair of identical chars is only shifted down by key, with no grid lookup.
                    if (state.first == state.second) {
                        result[index] = (state.first.code - key).toChar()
                        result[index + 1] = (state.second.code - key).toChar()
                    } else {
                        // The row and column fields read after this call are not assigned earlier
                        // in this method, so this call, given state and width, is where they get
                        // their values. Its result is then compared with the second column.
                        val located = invokeCached(
                            -1691492177,
                            arrayOf<Any?>(
                                state, state, width, state, state, width,
                                state, state, width, state, state, width, state
                            )
                        ) {
                            val owner = MethodCache.loadClass(
                                1784 - View.combineMeasuredStates(0, 0),
                                46 - View.resolveSize(0, 0),
                                ExpandableListView.getPackedPositionGroup(0L).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(-1, 0, 0x0a, name)
                            val intType = Int::class.javaPrimitiveType
                            owner.getMethod(
                                name[0] as String,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                        } as Int
                        val secondColumn = state.secondColumn
                        // A result equal to the second column takes the first char's position from
                        // a further cached call and the second char's from row * width + column.
                        if (located == secondColumn) {
                            val firstPosition = invokeCached(
                                2137547764,
                                arrayOf<Any?>(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                            ) {
                                val owner = MethodCache.loadClass(
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 3070,
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 30,
                                    (40840 - TextUtils.getOffsetAfter("", 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(-1, 0, 9, name)
                                val intType = Int::class.javaPrimitiveType
                                owner.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                            } as Int
                            // A grid index is row * width + column; for example, width 5, row 2
                            // and column 3 give index 13.
                            val secondPosition = state.secondRow * width + state.secondColumn
                            result[state.index] = alphabet!![firstPosition]
                            result[state.index + 1] = alphabet[secondPosition]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: each column steps one place left with wrap-around. Adding
                            // width - 1 before the modulo keeps it non-negative, so in width 5
                            // column 0 becomes 4.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                state.secondColumn = (secondColumn + width - 1) % width
                                result[state.index] = alphabet!![firstRow * width + state.firstColumn]
                                result[state.index + 1] = alphabet[secondRow * width + state.secondColumn]
                            } else {
                                // Different rows: the two chars swap columns while each keeps its
                                // own row, picking the opposite corners of their rectangle.
                                result[state.index] = alphabet!![firstRow * width + secondColumn]
                                result[state.index + 1] = alphabet[secondRow * width + state.firstColumn]
                            }
                        }
                    }
                    // Pairs advance two at a time, so the odd tail at pairedLength is never
                    // overwritten.
                    state.index += 2
                }
            }
            // The XOR mask is applied last and covers every char, including equal pairs and the
            // odd tail.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Builds a string of count * 2 + 1 chars from a running byte sum over BYTE_TABLE.
        private fun decodeBytes(start: Int, count: Int, seed: Byte, out: Array<Any?>) {
            // Table reads start at index start + 5, because position is incremented before each
            // read.
            var position = start + 4
            // The output always has an odd length: count 0 gives one char, and count 3 gives
            // seven.
            val length = count * 2 + 1
            var value = seed + 103
            val table = BYTE_TABLE
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // With a null table the start value becomes last minus (seed + 103). Only count 0 then
            // completes, since any further byte reads table!!.
            if (table == null) {
                value = last + -value
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                val next = index + 1
                // The check follows each store, so exactly length bytes are written and the table
                // is read length - 1 times.
                if (index == last) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each next byte is the previous value minus the table byte, carried in an Int and
                // cut to its low eight bits on store.
                val step = table!![position]
                index = next
                value += -step
            }
        }

        /**
         * Calls a cached static two-argument method with first and second. Its name comes from
         * decodeBytes with count 0, so it is one char long.
         */
        @JvmStatic
        fun dispatch(first: Any?, second: Any?) {
            invokeCached(1323580577, arrayOf(first, second)) {
                val owner = MethodCache.loadClass(
                    TextUtils.indexOf("", '0', 0, 0) + 2590,
                    28 - View.MeasureSpec.getSize(0),
                    View.getDefaultSize(0, 0).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(-1, 0, 0, name)
                owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
            }
        }

        /**
         * keyCharY and keyCharMid are mixed into the round values of decodeString, while keyCharZ
         * and keyCharX are passed as the fourth argument of invokeDecoder.
         */
        const val keyCharX: Char = '\ucb22'
        const val keyCharMid: Char = '\u2642'
        const val keyCharY: Char = '\uac22'
        const val keyCharZ: Char = '\ua0c8'

        /** Decodes [s] in 16-round blocks of two chars and stores the first [i] chars in `os[0]`. */
        fun decodeString(s: String?, i: Int, os: Array<Any?>) {
            // counterA becomes (counterB + 79) mod 128; counterB is not changed here, so with its
            // initial 1 the result is 80 on every call.
            val i1 = counterB + 79
            counterA = i1 % 128
            // s must be non-null with an even length, because each block reads the chars at start
            // and start + 1. i may not exceed that length, or the final String constructor throws.
            val cs = s!!.toCharArray()
            val cursor = DecodeCursor()
            val cs1 = CharArray(cs.size)
            cursor.position = 0
            val cs2 = CharArray(2)
            while (cursor.position < cs.size) {
                val start = cursor.position
                cs2[0] = cs[start]
                cs2[1] = cs[start + 1]
                // Each two-char block runs 16 rounds, with a round constant that starts at 58224
                // and drops by 40503 after each round. Every round updates the second char, then
                // updates the first char from the new second.
                var i2 = 58224
                var i5 = 0
                while (i5 < 16) {
                    val c1 = cs2[1]
                    val c2 = cs2[0]
                    // Each update combines the other char plus the round constant with that char
                    // shifted left by four plus a key-derived char. It passes this mix, that char
                    // shifted right by five and the char being replaced to invokeDecoder.
                    val i6 = (c2.code + i2) xor ((c2.code shl 4) +
                            (keyCharY.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val i7 = c2.code ushr 5
                    val dispatchChar = keyCharZ
                    val os1 = arrayOfNulls<Any>(4)
                    os1[3] = dispatchChar.code
                    os1[2] = i7
                    os1[1] = i6
                    os1[0] = c1.code
                    val charValue = invokeDecoder(os1)
                    cs2[1] = charValue
                    val c3 = cs2[0]
                    val i8 = (charValue.code + i2) xor ((charValue.code shl 4) +
                            (keyCharMid.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val i9 = charValue.code ushr 5
                    val xChar = keyCharX
                    val os2 = arrayOfNulls<Any>(4)
                    os2[3] = xChar.code
                    os2[2] = i9
                    os2[1] = i8
                    os2[0] = c3.code
                    cs2[0] = invokeDecoder(os2)
                    i2 -= 40503
                    i5++
                }
                cs1[start] = cs2[0]
                cs1[start + 1] = cs2[1]
                // The loop can end only if advanceCursor moves cursor.position forward.
                advanceCursor(cursor)
            }
            // Only the first i decoded chars are kept, so trailing chars of the last block can be
            // dropped.
            os[0] = String(cs1, 0, i)
        }

        /** Runs one decoder round through the reflectively loaded round function. */
        fun invokeDecoder(os: Array<Any?>): Char {
            try {
                val methodCache = ReflectiveLoader.methodCache
                var o = methodCache[-307286167]
                if (o == null) {
                    val c = ReflectiveLoader.loadClass(
                        3261 - KeyEvent.normalizeMetaState(0),
                        Color.blue(0) + 60,
                        (TextUtils.indexOf("", "", 0) + 59899).toChar()
                    ) as Class<*>
                    val intType = Int::class.javaPrimitiveType
                    o = c.getMethod("", intType, intType, intType, intType)
                    methodCache[-307286167] = o
                }
                // The method is cached under its key in ReflectiveLoader.methodCache, called
                // statically with four Int values, and its result is cast to Char.
                return (o as Method).invoke(null, *os) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Moves [cursor] to the next block through the reflectively loaded step function. */
        fun advanceCursor(cursor: DecodeCursor) {
            try {
                val methodCache = ReflectiveLoader.methodCache
                var o = methodCache[-1228853181]
                if (o == null) {
                    val c = ReflectiveLoader.loadClass(
                        View.resolveSize(0, 0) + 767,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 59,
                        View.getDefaultSize(0, 0).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val os2 = arrayOfNulls<Any>(1)
                    // The method name comes from decodeKeyBytes; because the Method is then
                    // cached, this name is built only on the first call.
                    decodeKeyBytes(b, b1.toShort(), b1.toShort(), os2)
                    o = c.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                    methodCache[-1228853181] = o
                }
                (o as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * This is companion state shared by every instance: byteTable feeds decodeKeyBytes, and
         * the counter pairs are updated by decodeString and toString2.
         */
        var byteTable: ByteArray? = null
        var tableSize = 0
        var counterA = 0
        private var counterB = 1
        var childIndex = 0
        private var nextIndex = 1

        /**
         * Companion initializers and init run in source order, so these assignments override the
         * declarations above. Most repeat the same values, while byteTable becomes an empty array
         * and tableSize becomes 120.
         */
        init {
            byteTable = ByteArray(0)
            tableSize = 120
            counterA = 0
            counterB = 1
            childIndex = 0
            nextIndex = 1
        }

        /**
         * Builds s * 4 + 1 bytes as a running sum that starts at 98 - 2 * s1 and adds byteTable
         * entries from index 4 - 4 * b onward. It then reads the bytes as ISO-8859-1, so each byte
         * becomes one char.
         */
        fun decodeKeyBytes(b: Byte, s: Short, s1: Short, os: Array<Any?>) {
            var i = 98 - (s1 * 2)
            val i1 = (s * 4) + 1
            var i2 = 3 - (b * 4)
            val bs = byteTable
            val bs1 = ByteArray(i1)
            val i3 = i1 - 1
            var i4 = 0
            // A null byteTable adds 3 - 4 * b to the start value; any result longer than one byte
            // then fails at bs!!.
            if (bs == null) {
                i += i2
            }
            bs1[i4] = i.toByte()
            i2++
            if (i4 == i3) {
                // With s = 0 the result is a single byte, and the table is never read.
                os[0] = String(bs1, Charsets.ISO_8859_1)
                return
            }
            i4++
            i += bs!![i2]
            while (true) {
                bs1[i4] = i.toByte()
                i2++
                if (i4 == i3) {
                    break
                }
                i4++
                i += bs[i2]
            }
            os[0] = String(bs1, Charsets.ISO_8859_1)
        }
    }
}
