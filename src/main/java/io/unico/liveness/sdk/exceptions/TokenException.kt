/*
 * Defines an IllegalStateException whose message is rebuilt at construction time from a character
 * table held in the companion object. The companion's init block seeds the key bytes and counters
 * before any message is built. buildMessage hands decode an offset/length/shift/rotation table and
 * an output slot. decode maps each table char through a reflectively loaded method and slices out
 * a range. It can then mix each char with the previous output using per-position flags from the
 * input string, and rotate, reverse and shift the result. Reflective methods are resolved once,
 * with names from decodeName, and kept in ReflectionLoader.methodCache.
 */
package io.unico.liveness.sdk.exceptions

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.PositionHolder
import io.unico.internal.ReflectionLoader
import java.lang.reflect.Method

/**
 * The message is computed by buildMessage each time an instance is constructed, which happens only
 * after the companion's init block has run.
 */
class TokenException : IllegalStateException(buildMessage()) {

    companion object {
        /**
         * Byte stream read by decodeName; each byte after the starting value is subtracted from
         * the running value.
         */
        private var keyBytes: ByteArray? = null

        private var keyOffset: Int = 0

        /**
         * branchState and branchToggle are only ever updated as non-negative sums taken modulo
         * 128, so they stay in 0..127; the parity of branchState on entry to decode picks the
         * branch.
         */
        private var branchState: Int = 0

        private var branchToggle: Int = 0

        /**
         * Source characters for decode; every char is first mapped through a reflective one-int
         * method, and only then is a slice taken.
         */
        private var encodedChars: CharArray? = null

        init {
            // initKey runs before the counters are set, so keyBytes is in place before any
            // decodeName call reached from decode.
            initKey()
            branchState = 0
            branchToggle = 1
            encodedChars = charArrayOf()
        }

        private fun buildMessage(): String {
            val table = intArrayOf()
            // Single-slot array that decode fills with its result, since decode returns nothing.
            val out = arrayOfNulls<Any>(1)
            decode("", table, false, out)
            // intern returns the JVM's canonical instance, so repeated exceptions share one
            // message string.
            return (out[0] as String).intern()
        }

        // Rebuilds the message text from the encoded character table using reflectively loaded helpers.
        private fun decode(input: String?, table: IntArray, reverse: Boolean, out: Array<Any?>) {
            // With branchState at 0, as the init block leaves it, step is 121, which is odd, so
            // the decoding branch runs; an even step falls through to the NullPointerException at
            // the end.
            val step = branchState + 121
            branchToggle = step % 128
            if (step % 2 != 0) {
                // Per-position flags for the mixing pass: a byte equal to 1 selects one reflective
                // method, any other value selects the second; null input skips mixing entirely.
                val bytes: ByteArray? = input?.toByteArray(Charsets.ISO_8859_1)
                val cursor = PositionHolder()
                // Table layout: offset and length of the slice, a shift subtracted from each char,
                // and a rotation count.
                val offset = table[0]
                val length = table[1]
                val shift = table[2]
                val rotation = table[3]
                var chars = encodedChars
                if (chars != null) {
                    val size = chars.size
                    val decoded = CharArray(size)
                    val outerStep = branchState + 83
                    branchToggle = outerStep % 128
                    for (index in 0 until size) {
                        val innerStep = branchToggle + 107
                        branchState = innerStep % 128
                        val current = chars[index]
                        val value: Char = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ReflectionLoader.methodCache
                            // The Method is looked up by an int key; the first miss loads the
                            // class, resolves the name through decodeName and stores the result,
                            // so later chars reuse it.
                            var method = cache[-1987163650]
                            if (method == null) {
                                val loaded = ReflectionLoader.loadClass(
                                    516 - TextUtils.indexOf("", '0', 0),
                                    (52027 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                    Color.argb(0, 0, 0, 0) + 56
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first.toShort(), second.toShort(), (second - 2).toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-1987163650] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps anything thrown by the target in
                            // InvocationTargetException, so rethrowing the cause surfaces the
                            // original exception.
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    chars = decoded
                }
                var result = CharArray(length)
                // Copies length chars starting at offset; offset plus length must not exceed the
                // array size, or arraycopy throws.
                System.arraycopy(chars, offset, result, 0, length)
                if (bytes != null) {
                    val mixed = CharArray(length)
                    cursor.position = 0
                    // previous carries the last mixed output char into the next call, starting at
                    // the null char for position 0.
                    var previous = '\u0000'
                    while (true) {
                        val position = cursor.position
                        if (position >= length) {
                            val endStep = branchToggle + 113
                            branchState = endStep % 128
                            result = mixed
                            break
                        }
                        if (bytes[position] == 1.toByte()) {
                            val current = result[position]
                            val value: Char = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectionLoader.methodCache
                                var method = cache[231230279]
                                if (method == null) {
                                    val loaded = ReflectionLoader.loadClass(
                                        ViewConfiguration.getTapTimeout() shr 16,
                                        ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 10907).toChar(),
                                        31 - TextUtils.indexOf("", '0', 0)
                                    ) as Class<*>
                                    method = loaded.getMethod(
                                        "",
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    cache[231230279] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mixed[position] = value
                        } else {
                            val current = result[position]
                            val value: Char = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectionLoader.methodCache
                                var method = cache[655644158]
                                if (method == null) {
                                    val loaded = ReflectionLoader.loadClass(
                                        (ViewConfiguration.getLongPressTimeout() shr 16) + 482,
                                        (5576 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                        34 - ExpandableListView.getPackedPositionChild(0L)
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = (first + 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(first.toShort(), second.toShort(), (second - 1).toShort(), nameOut)
                                    val name = nameOut[0] as String
                                    method = loaded.getMethod(
                                        name,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    cache[655644158] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mixed[position] = value
                        }
                        // Reads back the char just written, so each output char feeds into the
                        // computation of the next one.
                        previous = mixed[cursor.position]
                        // The loop relies on this call to move cursor.position: nothing else in
                        // the loop changes it, and the loop exits only once the position reaches
                        // length.
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache = ReflectionLoader.methodCache
                            var method = cache[1933805122]
                            if (method == null) {
                                val loaded = ReflectionLoader.loadClass(
                                    ImageFormat.getBitsPerPixel(0) + 2155,
                                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                    KeyEvent.getDeadChar(0, 0) + 40
                                ) as Class<*>
                                val first: Byte = 0
                                val second = first
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first.toShort(), second.toShort(), second.toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[1933805122] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                if (rotation > 0) {
                    val rotateStep = branchState + 15
                    branchToggle = rotateStep % 128
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    // Rotates left by rotation: for length 5 and rotation 2, "abcde" becomes
                    // "cdeab", because the first two chars land at positions 3 and 4.
                    val split = length - rotation
                    System.arraycopy(copy, 0, result, split, rotation)
                    System.arraycopy(copy, rotation, result, 0, split)
                }
                if (reverse) {
                    val reverseStep = branchToggle + 39
                    branchState = reverseStep % 128
                    val reversed = CharArray(length)
                    var index = 0
                    while (true) {
                        // The index is written to cursor and read back from it on each pass before
                        // the bounds check.
                        cursor.position = index
                        index = cursor.position
                        if (index >= length) {
                            break
                        }
                        // Position i takes the char from length - 1 - i, so "abc" becomes "cba".
                        reversed[index] = result[length - index - 1]
                        index++
                    }
                    result = reversed
                }
                if (shift > 0) {
                    var index = 0
                    while (true) {
                        cursor.position = index
                        index = cursor.position
                        if (index >= length) {
                            break
                        }
                        val shiftStep = branchState + 61
                        branchToggle = shiftStep % 128
                        // Subtracts the shift from each char code; with a shift of 3, 'd' becomes
                        // 'a'.
                        result[index] = (result[index].code - table[2]).toChar()
                        index++
                    }
                }
                // The finished chars are handed back through the single output slot.
                out[0] = String(result)
                return
            } else {
                throw NullPointerException()
            }
        }

        // Builds a reflective member name from the key bytes.
        private fun decodeName(indexSeed: Short, valueSeed: Short, lengthSeed: Short, out: Array<Any?>) {
            // value starts at 120 minus three times valueSeed, reading begins at key index
            // indexSeed * 3 + 4, and the output holds lengthSeed * 4 + 1 bytes.
            var value = 120 - valueSeed * 3
            var index = indexSeed * 3 + 4
            val size = lengthSeed * 4 + 1
            val key = keyBytes
            val buffer = ByteArray(size)
            val last = size - 1
            var position: Int
            if (key == null) {
                position = 0
                value = index++ + -value
            } else {
                position = 0
            }
            while (true) {
                buffer[position] = value.toByte()
                // Each byte is stored before the length check, so lengthSeed 0 yields a one-byte
                // name and the key is never read.
                if (position == last) {
                    // ISO-8859-1 maps every byte to the char with the same code in 0..255.
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                val next = key!![index]
                position++
                index++
                value += -next
            }
        }

        /**
         * Called from the companion init block before the counters are set.
         */
        internal fun initKey() {
            keyBytes = byteArrayOf()
            keyOffset = 137
        }
    }
}
