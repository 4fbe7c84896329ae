/*
 * Holds a session's seven nullable flags and seven nullable strings, with getters, equals,
 * hashCode and toString that look at the flags alone. Each flag getter, equals, hashCode and
 * toString also step two counters, flagState and deleteIndex, which every instance shares and
 * which stay in 0..127. Several getters pick their branch by the parity of the new value, so a
 * result can depend on the order of earlier calls. toString builds its labels through
 * decryptString, which shifts each character by a key, passes it through methods loaded by
 * reflection and cached in ReflectionCache, then rotates and may reverse the text. The fourth flag
 * is read only through the static dispatch entry point.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// The session's seven flags (the piece CaptureFlags.2, a class that shared the name CaptureFlags):
// DeviceReportImpl reads them, and the fourth through dispatch under the key this class answers;
// and who runs the session and where, as SessionConfigMapper maps it to a SessionInfo.
class SessionConfig(
    private val firstFlag: Boolean? = false,
    private val flag2: Boolean? = false,
    private val flag3: Boolean? = false,
    private val flag4: Boolean? = false,
    private val flag5: Boolean? = false,
    private val flag6: Boolean? = false,
    private val flag7: Boolean? = false,
    private val identifier: String? = null,
    private val displayName: String? = null,
    private val version: String? = null,
    private val platform: String? = null,
    private val packageName: String? = null,
    private val environment: String? = null,
    private val locale: String? = null
) {

    /**
     * The string getters return the constructor values unchanged and, unlike the flag getters,
     * leave the shared counters alone.
     */
    fun identifier(): String? = identifier
    fun displayName(): String? = displayName
    fun version(): String? = version
    fun platform(): String? = platform
    fun packageName(): String? = packageName
    fun environment(): String? = environment
    fun locale(): String? = locale

    /**
     * Returns flag2. Traced from the starting counters (deleteIndex 1): step is 26, flagState
     * becomes 26, and deleteIndex becomes (26 + 9) % 128 = 35.
     */
    fun displayFlag(): Boolean? {
        val step = deleteIndex + 25
        val state = step % 128
        flagState = state
        val value = flag2
        deleteIndex = (state + 9) % 128
        return value
    }

    /**
     * Only the seven flags are compared; the identifier and the other strings are never read here.
     * The branches taken also advance the shared counters.
     */
    override fun equals(other: Any?): Boolean {
        val step = flagState + 101
        var state = step % 128
        deleteIndex = state
        if (step % 2 == 0) {
            // Always throws ArithmeticException on this branch
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val zero = 80 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        if (other !is SessionConfig) {
            state += 13
            flagState = state % 128
            return state % 2 != 0
        }
        // Flags compare as nullable Booleans by value, so null matches only null, and the default
        // false differs from an explicit null.
        if (firstFlag != other.firstFlag) {
            val next = flagState + 47
            deleteIndex = next % 128
            if (next % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }
        if (flag2 != other.flag2) {
            val next = deleteIndex + 59
            flagState = next % 128
            return next % 2 != 0
        }
        if (flag3 != other.flag3) {
            return false
        }
        if (flag4 != other.flag4) {
            return false
        }
        if (flag5 != other.flag5) {
            val current = flagState
            deleteIndex = (current + 81) % 128
            deleteIndex = (current + 45) % 128
            return false
        }
        if (flag6 != other.flag6) {
            deleteIndex = (flagState + 117) % 128
            return false
        }
        if (flag7 != other.flag7) {
            deleteIndex = (flagState + 79) % 128
            return false
        }
        return true
    }

    /**
     * Folds the seven flags with the usual multiplier of 31, counting a null flag as 0, and leaves
     * the strings out, as equals does. Example: all flags null except flag7 true gives 1231, which
     * is Boolean's hash of true.
     */
    override fun hashCode(): Int {
        var current = flagState
        deleteIndex = (current + 31) % 128
        val firstHash: Int
        // A null flag adds 0; only this branch and the flag5 one below move the counters further,
        // so hashing a config with nulls changes later parity-based results.
        if (firstFlag == null) {
            current += 23
            deleteIndex = current % 128
            firstHash = 0
        } else {
            firstHash = firstFlag.hashCode()
        }
        var result = firstHash * 31
        result = (result + (flag2?.hashCode() ?: 0)) * 31
        result = (result + (flag3?.hashCode() ?: 0)) * 31
        result = (result + (flag4?.hashCode() ?: 0)) * 31
        val flag5Hash: Int
        if (flag5 == null) {
            val next = flagState + 53
            val state = next % 128
            deleteIndex = state
            flagState = (state + 39) % 128
            flag5Hash = 0
        } else {
            flag5Hash = flag5.hashCode()
        }
        result = (result + flag5Hash) * 31
        result = (result + (flag6?.hashCode() ?: 0)) * 31
        return result + (flag7?.hashCode() ?: 0)
    }

    /**
     * Appends a label and the value for each flag in order. Each label comes from decryptString,
     * with a key, shift and length built from a constant and platform calls (clocks, view
     * configuration, audio volume and more), so the values used are the ones read at call time.
     */
    override fun toString(): String {
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val firstFlagKey = 183 - elapsedRealtimeNanos.compareTo(0L)
        val firstFlagShift = 5 - TextUtils.indexOf("", "")
        val firstFlagLength = 17 - MotionEvent.axisFromString("")
        val firstFlagHolder = arrayOfNulls<Any>(1)
        // decryptString returns its text through slot 0 of the one-element holder, which is then
        // read, cast and interned.
        decryptString(firstFlagKey, "", false, firstFlagShift, firstFlagLength, firstFlagHolder)
        val firstFlagLabel = (firstFlagHolder[0] as String).intern()

        val uptimeMillis = SystemClock.uptimeMillis()
        val flag2Key = uptimeMillis.compareTo(0L) + 163
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val flag2Shift = zoomControlsTimeout.compareTo(0L) + 6
        val flag2Length = ExpandableListView.getPackedPositionChild(0L) + 8
        val flag2Holder = arrayOfNulls<Any>(1)
        decryptString(flag2Key, "", true, flag2Shift, flag2Length, flag2Holder)
        val flag2Label = (flag2Holder[0] as String).intern()

        val maxVolume = AudioTrack.getMaxVolume()
        val flag3Key = 178 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val complexToFloat = TypedValue.complexToFloat(0)
        val flag3Shift = 4 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val flag3Length = KeyEvent.getModifierMetaStateMask().toByte() + 13
        val flag3Holder = arrayOfNulls<Any>(1)
        decryptString(flag3Key, "", false, flag3Shift, flag3Length, flag3Holder)
        val flag3Label = (flag3Holder[0] as String).intern()

        val flag4Key = 170 - ExpandableListView.getPackedPositionChild(0L)
        val flag4Shift = TextUtils.getCapsMode("", 0, 0) + 11
        val flag4Length = 11 - View.MeasureSpec.getSize(0)
        val flag4Holder = arrayOfNulls<Any>(1)
        decryptString(flag4Key, "", false, flag4Shift, flag4Length, flag4Holder)
        val flag4Label = (flag4Holder[0] as String).intern()

        val flag5Key = Color.alpha(0) + 172
        val zoomControlsTimeoutAgain = ViewConfiguration.getZoomControlsTimeout()
        val flag5Shift = 6 - zoomControlsTimeoutAgain.compareTo(0L)
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val flag5Length = elapsedCpuTime.compareTo(0L) + 10
        val flag5Holder = arrayOfNulls<Any>(1)
        decryptString(flag5Key, "", false, flag5Shift, flag5Length, flag5Holder)
        val flag5Label = (flag5Holder[0] as String).intern()

        val flag6Key = (ViewConfiguration.getTouchSlop() shr 8) + 179
        val flag6Shift = 18 - View.resolveSize(0, 0)
        val flag6Length = (Process.myPid() shr 22) + 20
        val flag6Holder = arrayOfNulls<Any>(1)
        decryptString(flag6Key, "", true, flag6Shift, flag6Length, flag6Holder)
        val flag6Label = (flag6Holder[0] as String).intern()

        val flag7Key = 176 - TextUtils.indexOf("", "", 0)
        val flag7Shift = 10 - Color.alpha(0)
        val flag7Length = (ViewConfiguration.getScrollBarSize() shr 8) + 15
        val flag7Holder = arrayOfNulls<Any>(1)
        decryptString(flag7Key, "", false, flag7Shift, flag7Length, flag7Holder)
        val flag7Label = (flag7Holder[0] as String).intern()

        // Appending a Boolean? writes "true", "false" or "null" after each label.
        val text = firstFlagLabel + firstFlag + flag2Label + flag2 + flag3Label + flag3 + flag4Label + flag4 +
            flag5Label + flag5 + flag6Label + flag6 + flag7Label + flag7 + ""
        val step = deleteIndex + 115
        flagState = step % 128
        return text
    }

    /**
     * Returns flag7 when the new step is odd.
     */
    fun focusFlag(): Boolean? {
        val step = flagState + 125
        deleteIndex = step % 128
        if (step % 2 != 0) {
            return flag7
        }
        throw NullPointerException()
    }

    /**
     * Returns flag5. flagState is written twice from the same starting deleteIndex, and only
     * (current + 17) % 128 remains: for example, deleteIndex 35 leaves flagState at 52.
     */
    fun indexFlag(): Boolean? {
        val current = deleteIndex
        flagState = (current + 27) % 128
        val value = flag5
        flagState = (current + 17) % 128
        return value
    }

    /**
     * Reads flag4 through the static dispatch, passing the only code that dispatch accepts and
     * this instance as args[0].
     */
    fun resolvedFlag(): Boolean? =
        dispatch(arrayOf<Any?>(this), -968070062, 968070062, System.identityHashCode(this)) as Boolean?

    fun extraFlag(): Boolean? {
        // Returns flag6 when the new step is odd.
        val step = flagState + 71
        deleteIndex = step % 128
        if (step % 2 != 0) {
            return flag6
        }
        throw NullPointerException()
    }

    /**
     * Returns firstFlag, here on an even step.
     */
    fun sessionFlag(): Boolean? {
        val step = deleteIndex + 113
        flagState = step % 128
        if (step % 2 == 0) {
            return firstFlag
        }
        throw NullPointerException()
    }

    /**
     * Returns flag3. The first deleteIndex write is replaced by (current + 123) % 128, and that
     * value's parity decides the branch.
     */
    fun visibleFlag(): Boolean? {
        val current = flagState
        deleteIndex = (current + 87) % 128
        val value = flag3
        val step = current + 123
        deleteIndex = step % 128
        if (step % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    companion object {
        private var keyOffset: Int = 0

        // Control-flow state counters
        private var flagState: Int = 0

        /**
         * Passed as the second argument to the reflective transform of every character in
         * decryptString.
         */
        private var seedValue: Int = 0

        private var deleteIndex: Int = 0

        /**
         * flowCounter and flowIndex are used only by decryptString; the parity of flowIndex + 1
         * picks where the reversal starts.
         */
        private var flowCounter: Int = 0

        private var flowIndex = 1

        /**
         * Byte source for buildString; init sets it to an empty array, so buildString takes its
         * non-null path.
         */
        private var keyBytes: ByteArray? = null

        /**
         * Runs once when the class loads, before any instance method reads the counters, so
         * tracing starts from flagState 0 and deleteIndex 1.
         */
        init {
            keyBytes = byteArrayOf()
            keyOffset = 44
            flowCounter = 0
            flowIndex = 1
            flagState = 0
            deleteIndex = 1
            seedValue = -1693364074
        }

        // Decodes an obfuscated string; the per-character transform and the index
        // advance are done by reflectively loaded methods.
        private fun decryptString(
            decryptionKey: Int,
            obfuscatedText: String?,
            reverseEncryption: Boolean,
            shiftAmount: Int,
            length: Int,
            payload: Array<Any?>
        ) {
            // charArray is null when the text is null.
            val charArray = obfuscatedText?.toCharArray()
            val pos = DecryptState()
            var result = CharArray(length)
            pos.index = 0
            lateinit var failure: Throwable
            // Any reflective call that throws breaks out of this loop to the rethrow at the end;
            // the normal exit is the return once every position is done.
            decode@ while (true) {
                val index = pos.index
                // With every position filled, the text is rotated left by shiftAmount: the first
                // shift characters move to the end. For example, "abcde" with shift 2 becomes
                // "cdeab". Nothing moves when shiftAmount is 0 or less.
                if (index >= length) {
                    if (shiftAmount > 0) {
                        pos.shift = shiftAmount
                        val part1 = CharArray(length)
                        System.arraycopy(result, 0, part1, 0, length)
                        System.arraycopy(part1, 0, result, length - pos.shift, pos.shift)
                        System.arraycopy(part1, pos.shift, result, 0, length - pos.shift)
                        flowCounter = (flowIndex + 43) % 128
                    }
                    // Reverses the text, with reversed[i] = result[length - 1 - i], so "cdeab"
                    // becomes "baedc". The parity of flowIndex + 1 sets the start index to 0 or 1,
                    // and the reflective call on pos is what moves pos.index on.
                    if (reverseEncryption) {
                        val step = flowIndex + 1
                        flowCounter = step % 128
                        val reversed: CharArray
                        if (step % 2 != 0) {
                            reversed = CharArray(length)
                            pos.index = 1
                        } else {
                            reversed = CharArray(length)
                            pos.index = 0
                        }
                        while (true) {
                            val position = pos.index
                            if (position >= length) {
                                result = reversed
                                break
                            }
                            reversed[position] = result[length - position - 1]
                            try {
                                val args = arrayOf<Any?>(pos, pos)
                                // Each method is looked up once by its integer key in
                                // ReflectionCache.methodCache and reused after that. This loop and
                                // the main loop share key 2129394492, so whichever runs first
                                // fills it for both.
                                val cache = ReflectionCache.methodCache
                                var method = cache[2129394492]
                                if (method == null) {
                                    method = (ReflectionCache.loadClass(
                                        ((Process.getThreadPriority(0) + 20) shr 6) + 3225,
                                        36 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                        (28787 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[2129394492] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                failure = e
                                break@decode
                            }
                        }
                    }
                    // The decoded text goes out through slot 0 of payload.
                    payload[0] = String(result)
                    return
                }
                // flowIndex is refreshed for every character, which sets the parity the reversal
                // step reads later.
                flowIndex = (flowCounter + 103) % 128
                pos.current = charArray!![index]
                // First step for each character: add decryptionKey to its code, truncated to 16
                // bits by toChar. For example, key 3 on 'a' (97) gives 'd' (100).
                result[index] = (decryptionKey + pos.current.code).toChar()
                val encoded = result[index]
                val seed = seedValue
                // Second step: a static method that takes two ints and returns a Char maps the
                // keyed character with seedValue. Its name comes from buildString, and its class
                // from ReflectionCache.loadClass.
                val transformed = try {
                    val args = arrayOf<Any?>(encoded.code, seed)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1734737886]
                    if (method == null) {
                        val classId = 1359 - Gravity.getAbsoluteGravity(0, 0)
                        val classLength = Color.blue(0) + 51
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val loaded = ReflectionCache.loadClass(
                            classId,
                            classLength,
                            (elapsedRealtime.compareTo(0L) - 1).toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0, nameHolder)
                        val methodName = nameHolder[0] as String
                        method = loaded.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1734737886] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                result[index] = transformed
                // This reflective call on pos moves pos.index on; continue then returns to the top
                // of the decode loop for the next position.
                try {
                    val args = arrayOf<Any?>(pos, pos)
                    val cache = ReflectionCache.methodCache
                    var method = cache[2129394492]
                    if (method == null) {
                        val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3225
                        val classLength = 36 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(
                            classId,
                            classLength,
                            (28787 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = method
                    }
                    (method as Method).invoke(null, *args)
                    continue
                } catch (e: Throwable) {
                    failure = e
                }
                break
            }
            // Method.invoke wraps an exception thrown by the invoked method in
            // InvocationTargetException, so rethrowing its cause surfaces the original exception.
            // A failure with no cause, such as a lookup error, is thrown as it is.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, inverseCode: Int, identityHash: Int): Any? {
            // The fourth flag's key; SessionConfigMapper's keys name values hidden in this copy.
            if (code != -968070062) throw io.unico.internal.HiddenNames.hidden()
            // Any other code has already thrown from HiddenNames.hidden(), so only the fourth-flag
            // read gets here.
            return resolveFlag(args)
        }

        /**
         * args[0] must be a SessionConfig, or the cast throws ClassCastException. flag4 is
         * returned on an even step, after flagState moves a second time.
         */
        private fun resolveFlag(args: Array<Any?>): Any? {
            val flags = args[0] as SessionConfig
            var current = deleteIndex
            val step = current + 73
            flagState = step % 128
            val value = flags.flag4
            if (step % 2 == 0) {
                current += 71
                flagState = current % 128
                return value
            }
            throw NullPointerException()
        }

        /**
         * Writes size = 1 - 3 * paddingOffset bytes. The first byte is charLimit * 2 + 122, and
         * each later byte is the previous one plus the next byte of keyBytes, read from index
         * initialOffset * 3 + 4. For example, a start of 10 with key bytes 3 and -1 gives 10, 13,
         * 12.
         */
        private fun buildString(
            initialOffset: Short,
            charLimit: Short,
            paddingOffset: Short,
            outputArray: Array<Any?>
        ) {
            val cipherBytes = keyBytes
            var index = initialOffset * 3 + 4
            val size = 1 - paddingOffset * 3
            var decryptedByte = charLimit * 2 + 122
            val resultBuffer = ByteArray(size)
            val last = size - 1
            var position: Int
            // With no key bytes, the first byte also takes index and the read position moves on by
            // one.
            if (cipherBytes == null) {
                var next = index
                next++
                position = 0
                decryptedByte = index + decryptedByte
                index = next
            } else {
                position = 0
            }
            while (true) {
                // Each sum is truncated to a byte; ISO_8859_1 later maps each byte to one
                // character of the same code.
                resultBuffer[position] = decryptedByte.toByte()
                if (position == last) {
                    outputArray[0] = String(resultBuffer, Charsets.ISO_8859_1)
                    return
                }
                position++
                val cipherByte = cipherBytes!![index]
                index++
                decryptedByte += cipherByte
            }
        }
    }
}
