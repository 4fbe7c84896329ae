/*
 * Supplies access to the registered StepSource as a no-argument function. invoke reads
 * stepSourceAccess, which looks the source up in DrawableVerifier and wraps it in a
 * DisplayContext. If no source is registered, it throws a CaptureException naming the missing
 * type. The companion builds that message's suffix: decodeString turns cachedChars into text
 * through three helpers that are found by reflection and kept in ReflectionCache.methods, and
 * decodeBytes builds the method names of those helpers. The companion also holds one shared
 * instance, created when it loads.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class StepProvider internal constructor() : Lambda<Any>(0), Function0<Any> {

    /**
     * Every read builds a new DisplayContext. A null lookup result goes to the throw, whose
     * message is StepSource's qualified name followed by the suffix that decodeString returns.
     */
    val stepSourceAccess: StepSourceAccess
        get() {
            val source = DrawableVerifier.lookup(StepSource::class)
            // The unchecked cast throws ClassCastException if the registry returns something that
            // is not a StepSource.
            return source?.let { DisplayContext(it as StepSource) }
                ?: throw CaptureException(
                    StepSource::class.qualifiedName + decodeString(
                        (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                        76 - AndroidCharacter.getMirror('0').code,
                        118 - TextUtils.indexOf("", "", 0)
                    ).intern()
                )
        }

    companion object {
        /**
         * It starts as an empty array rather than null, so decodeBytes takes its non-null branch.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()

        private var byteKey: Int = 171

        private var stateA: Int = 0
        private var stateB: Int = 1
        private var stateC: Int = 0
        private var stateD: Int = 1

        private var cachedChars: CharArray = charArrayOf()

        private var decodeKey: Long = -6091133396756909397L

        @JvmField
        val instance = StepProvider()

        init {
            val counter = stateC + 111
            stateD = counter % 128
            if ((if (counter % 2 == 0) 0 else 7) != 7) {
                14 / 0
            }
        }

        /**
         * Works in two passes over size positions. The first pass turns each char of cachedChars,
         * starting at byteStart, into a long and unmasks it. The second pass cuts each long down
         * to a char. byteStart + size must not pass the end of cachedChars.
         */
        private fun decodeString(key: Char, size: Int, byteStart: Int): String {
            try {
                val cursor = DecodeCursor()
                val values = LongArray(size)
                cursor.index = 0

                while (cursor.index < size) {
                    val position = cursor.index
                    val encoded = cachedChars[byteStart + position]

                    // Helpers are resolved reflectively once and cached by id
                    var convert = ReflectionCache.methods[-227177655]
                    if (convert == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 945,
                            58 - TextUtils.lastIndexOf("", '0'),
                            (48347 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                        ) as Class<*>
                        convert = type.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-227177655] = convert
                    }
                    // convert takes the char's code and returns a long.
                    val value = (convert as Method).invoke(null, encoded.code) as Long

                    val offset = cursor.index.toLong()
                    var unmask = ReflectionCache.methods[1361024280]
                    if (unmask == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val first = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 3127
                        val second = (Process.myTid() shr 22) + 28
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            first,
                            second,
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        unmask = type.getMethod(
                            decodeBytes(0, 0, encodedBytes!!.size.toByte().toInt()),
                            longType, longType, longType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1361024280] = unmask
                    }
                    // unmask gets the converted value, the char's index as offset, decodeKey and
                    // key's code, so the result can depend on the position as well as on the key.
                    values[position] = (unmask as Method).invoke(null, value, offset, decodeKey, key.code) as Long

                    // advance gets the cursor as both of its arguments. Nothing else in the loop
                    // changes cursor.index, so this call alone moves the loop to the next char.
                    var advance = ReflectionCache.methods[1381282073]
                    if (advance == null) {
                        val first = (Process.myTid() shr 22) + 2535
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionCache.loadClass(
                            first,
                            28 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            (ViewConfiguration.getTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        advance = type.getMethod(decodeBytes(0, 0, 1), Any::class.java, Any::class.java)
                        ReflectionCache.methods[1381282073] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)

                    val counter = stateB + 81
                    stateA = counter % 128
                }

                val chars = CharArray(size)
                cursor.index = 0

                while (cursor.index < size) {
                    val position = cursor.index
                    val counter = stateB + 3
                    stateA = counter % 128
                    // toInt().toChar() keeps only the low 16 bits of each long.
                    chars[position] = values[position].toInt().toChar()

                    var advance = ReflectionCache.methods[1381282073]
                    if (advance == null) {
                        val type = ReflectionCache.loadClass(
                            2583 - AndroidCharacter.getMirror('0').code,
                            TextUtils.indexOf("", '0', 0, 0) + 28,
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        advance = type.getMethod(decodeBytes(0, 0, 1), Any::class.java, Any::class.java)
                        ReflectionCache.methods[1381282073] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }

                return String(chars)
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception, so the cause is rethrown and callers see
                // the helper's own exception instead of the wrapper.
                throw e.cause ?: e
            }
        }

        /**
         * Builds a name of count * 3 + 1 bytes. The first byte is 101 - base, and each later byte
         * comes from subtracting the next byte of encodedBytes from a running value. Every call in
         * this file passes count 0, so the loop stores only that first byte and returns before it
         * reads encodedBytes.
         */
        private fun decodeBytes(start: Int, count: Int, base: Int): String {
            var index = 3 - start * 3
            val source = encodedBytes
            val length = count * 3 + 1
            var value = 101 - base
            val result = ByteArray(length)
            var position: Int

            if (source == null) {
                position = 0
                value = -index + value
            } else {
                position = 0
            }

            while (true) {
                index++
                val next = position + 1
                result[position] = value.toByte()
                if (next == length) {
                    // This String constructor makes each char from one byte, with the given high
                    // byte, here 0.
                    return java.lang.String(result, 0).toString()
                }
                val b = source!![index]
                position = next
                value = -b + value
            }
        }
    }

    /**
     * Both branches read stepSourceAccess. stateC is never written here and stays 0, so counter is
     * 109, which is odd; the test picks 49 and the else branch runs.
     */
    override operator fun invoke(): Any {
        val counter = stateC + 109
        stateD = counter % 128
        val access: StepSourceAccess
        if ((if (counter % 2 == 0) 40 else 49) != 49) {
            access = stepSourceAccess
            62 / 0
        } else {
            access = stepSourceAccess
        }
        val next = stateC + 117
        stateD = next % 128
        return access
    }
}
