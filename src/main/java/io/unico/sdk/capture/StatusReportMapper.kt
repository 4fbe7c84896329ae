/*
 * Maps an optional Boolean input to a StatusReport built from five status checks, each result cast
 * to Boolean?. Any Exception from the checks is rethrown as a plain Exception whose message is
 * decoded text followed by the original exception. The companion holds counters that steer map's
 * parity branches and state for a character decoder. That decoder resolves two helper methods
 * through ReflectionRegistry, caches them, and calls them for each character. All mapper instances
 * share the companion's counters and key.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Every map call runs all five checks again in constructor order; no result is cached between
 * calls.
 */
internal class StatusReportMapper(
    private val firstCheck: FirstStatusCheck,
    private val secondCheck: SecondStatusCheck,
    private val thirdCheck: ThirdStatusCheck,
    private val fourthCheck: FourthStatusCheck,
    private val fifthCheck: FifthStatusCheck
) : Mapper<Any?, Any?> {
    override fun map(input: Any?): Any? {
        // reportCounter is never assigned in this class, so it stays 0: step is 77 and next is 3,
        // both odd, and map returns the report on every call.
        val step = reportCounter + 77
        reportToggle = step % 128
        // A non-null input that is not a Boolean throws ClassCastException here, before any check
        // runs; null passes through.
        val flag = input as Boolean?
        if (step % 2 != 0) {
            val report = buildReport(flag)
            val next = reportCounter + 3
            reportToggle = next % 128
            if (next % 2 != 0) {
                return report
            }
            throw NullPointerException()
        }
        // Branch for an even step, not reached while reportCounter stays 0; it still runs all five
        // checks before throwing.
        buildReport(flag)
        throw NullPointerException()
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun buildReport(flag: Boolean?): StatusReport {
        // Checks run strictly first to fifth. If one throws, the later ones are skipped and the
        // catch handles it; a check returning a non-Boolean also lands there, since the failed
        // cast is an Exception.
        val report = try {
            val first = firstCheck.runCheck() as Boolean?
            val second = secondCheck.runCheck() as Boolean?
            val third = thirdCheck.runCheck() as Boolean?
            val fourth = fourthCheck.runCheck() as Boolean?
            val fifth = fifthCheck.runCheck() as Boolean?
            StatusReport(first, second, third, fourth, fifth)
        } catch (e: Exception) {
            // Only Exception is caught, so an Error from a check propagates unchanged. The
            // original exception is appended through its toString, so it appears in the message
            // but is not attached as the cause.
            val maxVolume = AudioTrack.getMaxVolume()
            val offset = 223 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)
            val rotation = View.resolveSizeAndState(0, 0, 0) + 19
            val length = 28 - (android.os.Process.myTid() shr 22)
            val message = arrayOfNulls<Any>(1)
            decrypt(offset, "", true, rotation, length, message)
            throw Exception((message[0] as java.lang.String).intern() + e)
        }
        // With reportCounter at 0, step is 3, odd, so the built report is returned.
        val step = reportCounter + 3
        reportToggle = step % 128
        if (step % 2 != 0) {
            return report
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table for decodeMethodName; initTables sets it to an empty array when the companion
         * is initialized.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0

        // Counters driving the string decoder and the opaque branches above.
        private var cipherParity = 0
        private var cipherStep = 1
        private var reportCounter = 0
        private var reportToggle = 1
        /**
         * Second argument to the mapping helper for each decoded character; it differs from the
         * key DrawableStateCheckerProvider passes.
         */
        private var cipherKey = -1693364160

        /**
         * Runs once, with the class's static initialization, so the table is filled before decrypt
         * can be called.
         */
        init {
            initTables()
        }

        private fun initTables() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 184
        }

        // Decodes an obfuscated string and stores it in out[0].
        private fun decrypt(offset: Int, encoded: String, reverse: Boolean, rotation: Int, length: Int, out: Array<Any?>) {
            // Shifts by offset, maps each char with the cached helper and cipherKey, then
            // left-rotates and optionally reverses. Its cache keys match those in
            // DrawableStateCheckerProvider, so a Method looked up by either class is reused by the
            // other.
            cipherParity = (cipherStep + 35) % 128
            val source = encoded.toCharArray()
            val state = CipherState()
            var result = CharArray(length)
            // Preconditions: encoded must hold length chars, and rotation may not exceed length.
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    // Example: length 4 and rotation 1 turn 'wxyz' into 'xyzw'.
                    if (rotation > 0) {
                        state.shift = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                        System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                    }
                    // Reversal follows rotation, so 'xyzw' becomes 'wzyx'; the index moves only
                    // through the (state, state) helper.
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.index = 0
                        while (state.index < length) {
                            val position = state.index
                            cipherParity = (cipherStep + 55) % 128
                            reversed[position] = result[length - position - 1]
                            try {
                                val cache = ReflectionRegistry.methodCache
                                var method = cache[2129394492]
                                if (method == null) {
                                    val uptime = SystemClock.uptimeMillis()
                                    val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                                    val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    method = (ReflectionRegistry.resolveClass(
                                        3226 - uptime.sign,
                                        groupPosition.sign + 36,
                                        (28786 - childPosition.sign).toChar()
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[2129394492] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                // Unwraps InvocationTargetException so the helper's own exception
                                // propagates.
                                throw e.cause ?: e
                            }
                        }
                        result = reversed
                    }
                    out[0] = String(result)
                    return
                }
                cipherStep = (cipherParity + 75) % 128
                state.current = source[index]
                // The sum is truncated to 16 bits by toChar, so values past 65535 wrap, e.g. 65535
                // plus 2 gives code 1.
                val decodedChar = (offset + state.current.code).toChar()
                result[index] = decodedChar
                val key = cipherKey
                val cache = ReflectionRegistry.methodCache
                val mapped = try {
                    // The Method is found once and then reused from the cache; its name is built
                    // by decodeMethodName.
                    var method = cache[1734737886]
                    if (method == null) {
                        val owner = ReflectionRegistry.resolveClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 1360,
                            (android.os.Process.myTid() shr 22) + 51,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        cache[1734737886] = method
                    }
                    (method as Method).invoke(null, decodedChar.code, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Overwrites the shifted value, so result keeps only mapped chars.
                result[index] = mapped
                try {
                    // Advances the cursor through the shared helper; if the helper left
                    // state.index unchanged, this loop would not end.
                    var method = cache[2129394492]
                    if (method == null) {
                        val realtime = SystemClock.elapsedRealtimeNanos()
                        method = (ReflectionRegistry.resolveClass(
                            3226 - realtime.sign,
                            KeyEvent.normalizeMetaState(0) + 36,
                            (KeyEvent.getDeadChar(0, 0) + 28787).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds the name of the character mapping method and stores it in out[0].
        private fun decodeMethodName(first: Short, second: Short, third: Short, out: Array<Any?>) {
            // With all arguments 0, as decrypt passes them, position starts at 3, length is 1 and
            // value is 122. position is bumped to 4 and the single byte is stored before any table
            // read.
            val bytes = methodNameBytes
            var position = 3 - second * 4
            val length = third * 4 + 1
            var value = first * 4 + 122
            val decoded = ByteArray(length)
            var index = 0
            // Taken only when initTables has not run; here value is replaced by position minus
            // length rather than lowered by length.
            if (bytes == null) {
                value = position + -length
            }
            while (true) {
                val next = index + 1
                // position is incremented before the table read below, so the first entry used is
                // the one after the starting position.
                position++
                decoded[index] = value.toByte()
                if (next == length) {
                    // Each byte maps to the char with the same unsigned value.
                    out[0] = String(CharArray(length) { (decoded[it].toInt() and 0xFF).toChar() })
                    return
                }
                value += -bytes!![position]
                index = next
            }
        }
    }
}
