/*
 * Holds a string and a map as a value pair with its own equality, hashing and text form, and
 * builds part of that text with a two-character block decoder. Every accessor and the equality
 * methods step two shared companion counters modulo 128 and branch on the parity of the step, so
 * the order of calls across all instances decides which branch runs. The decoder and the name
 * builder use methods that are looked up once by reflection and kept in ReflectionCache. The
 * companion initializer sets the key fields before any of this runs.
 */
package io.unico.sdk.capture

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Both fields are fixed at construction, and equality, hashing and the accessors read only these
 * two.
 */
class TaggedParams(private val value: String, private val paramMap: Map<Any, Any>) {

    companion object {
        /**
         * harmonized sets this to an empty array, so methodName sees a non-null source.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * stateA and stateB are shared by every buildString call and stay within 0 to 127 after
         * their first update, because each update is a sum taken modulo 128.
         */
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var charKeyA = '\uf4a6'
        private var charKeyB = '\u954e'
        private var xorKey = '\uba26'
        private var charKeyC: Char = '\uafb6'

        /**
         * Runs once, when the companion is first used, so the keys are set before any decoding.
         */
        init {
            harmonized()
        }

        @JvmStatic
        private fun harmonized() {
            keyBytes = ByteArray(0)
            keySeed = 88
        }

        /**
         * Decodes [encoded] two characters at a time through reflected cipher rounds
         * and stores the first [length] characters in `result[0]`.
         */
        private fun buildString(encoded: String, length: Int, result: Array<Any?>) {
            // An even entry value stops decoding before any work is done; for example, stateA 0
            // gives 117, which is odd, so decoding goes on.
            val entry = stateA + 117
            stateB = entry % 128
            if (entry % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            // Characters are taken in pairs, so an input of odd length would read past the end on
            // the second read.
            val chars = encoded.toCharArray()
            val cursor = DecodeCursor()
            val output = CharArray(chars.size)
            cursor.position = 0
            val buffer = CharArray(2)
            while (cursor.position < chars.size) {
                val outerStep = stateB + 63
                stateA = outerStep % 128
                var index = cursor.position
                buffer[0] = chars[index]
                index++
                buffer[1] = chars[index]

                // accum starts at 58224 and falls by 40503 each round, reaching 58224 - 16*40503 =
                // -589824 after the sixteenth round, which is still within Int range.
                var accum = 58224

                var i = 0
                // Each of the sixteen rounds first rewrites the right character from the left one,
                // then rewrites the left character from the new right one.
                while (i < 16) {
                    val roundStep = stateA + 7
                    stateB = roundStep % 128
                    val b = buffer[1]
                    val a = buffer[0]
                    val c = a.code + accum xor
                        (a.code shl 4) + (xorKey.code.toLong() xor 0xFBAFD38DCFAB8954uL.toLong()).toInt().toChar().code
                    val decodedRight = try {
                        val cache = ReflectionCache.cache
                        // The four-int method is looked up at most once under this key, then
                        // reused by both halves of every round and by later calls.
                        var method = cache[-307286167]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 3261,
                                59 - TextUtils.indexOf("", '0', 0, 0),
                                (59899 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache[-307286167] = method
                        }
                        (method as Method).invoke(null, b.code, c, a.code ushr 5, charKeyC.code) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper exception, so callers see the underlying
                        // failure instead of InvocationTargetException.
                        throw e.cause ?: e
                    }
                    buffer[1] = decodedRight
                    val d = decodedRight.code + accum xor
                        (decodedRight.code shl 4) + (charKeyB.code.toLong() xor 0xFBAFD38DCFAB8954uL.toLong()).toInt().toChar().code
                    val decodedLeft = try {
                        val cache = ReflectionCache.cache
                        var method = cache[-307286167]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                3260 - TextUtils.lastIndexOf("", '0', 0, 0),
                                59 - TextUtils.lastIndexOf("", '0', 0),
                                (TextUtils.indexOf("", "", 0, 0) + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache[-307286167] = method
                        }
                        (method as Method).invoke(null, a.code, d, decodedRight.code ushr 5, charKeyA.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    buffer[0] = decodedLeft

                    accum -= 40503
                    i++
                    val endStep = stateB + 109
                    stateA = endStep % 128
                }
                val position = cursor.position
                // Writes the decoded pair back at the same offsets it was read from.
                output[position] = buffer[0]
                output[position + 1] = buffer[1]
                // Only this reflected two-argument call moves the cursor forward; the loop
                // condition depends on that move.
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[-1228853181]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (Process.myPid() shr 22) + 767,
                            58 - TextUtils.lastIndexOf("", '0', 0),
                            View.MeasureSpec.getMode(0).toChar()
                        ) as Class<*>
                        // The method name is built by methodName and is needed only on the first
                        // lookup under this cache key.
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1228853181] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val nextStep = stateA + 97
                stateB = nextStep % 128
            }
            // Only the first length characters are kept, so length must not exceed the decoded
            // size.
            result[0] = String(output, 0, length)
        }

        /** Builds the name of the reflected method that advances the decode cursor. */
        private fun methodName(seed: Int, lengthKey: Short, offsetKey: Short, result: Array<Any?>) {
            // With seed, lengthKey and offsetKey all zero, index starts at 3, current at 98 and
            // size at 1.
            var index = 3 - offsetKey * 2
            var current = 98 - seed * 2
            val size = 1 - lengthKey * 4
            val source = keyBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var pos: Int
            // This branch runs only if keyBytes was never set; once harmonized has run, pos just
            // starts at 0.
            if (source == null) {
                current += -index
                pos = 0
            } else {
                pos = 0
            }
            // Writes one byte per pass and stops when the last slot is filled; with size 1 it
            // returns on the first pass without reading source.
            while (true) {
                bytes[pos] = current.toByte()
                index++
                if (pos == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name has size
                    // characters.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next key byte.
                val next = source!![index]
                pos++
                current += -next
            }
        }
    }

    /**
     * The identity check comes first and a different type returns false; the counters affect the
     * result only when value or paramMap differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TaggedParams) {
            val step = counterB + 25
            counterA = step % 128
            return false
        }
        // When the values differ, an odd step returns false and an even step throws
        // NullPointerException.
        if (value != other.value) {
            val step = counterA + 55
            counterB = step % 128
            if (step % 2 != 0) {
                return false
            } else {
                throw NullPointerException()
            }
        }
        // When the maps differ, the parity of the step decides the returned value.
        if (paramMap != other.paramMap) {
            val step = counterA + 61
            counterB = step % 128
            return step % 2 == 0
        }

        return true
    }

    override fun hashCode(): Int {
        val step = counterB + 57
        counterA = step % 128
        // Picks a formula by parity; for counterB 1 the step is 58, which is even, so the hash is
        // value hash times 31 plus map hash.
        val result = if (step % 2 != 0) {
            value.hashCode().minus(35).shl(paramMap.hashCode())
        } else value.hashCode().times(31).plus(paramMap.hashCode())
        // A second step follows, and an odd result throws instead of returning; with counterB 1 it
        // gives 48, which is even, so the hash is returned.
        val nextStep = counterB + 47
        counterA = nextStep % 128
        if (nextStep % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Returns the stored text unless counterA + 73 is even, in which case it throws
     * ArithmeticException; on success counterB is left at counterA + 89 modulo 128.
     */
    fun value(): String {
        val current = counterA
        val step = current + 73
        counterB = step % 128
        val text = value
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        counterB = (current + 89) % 128
        return text
    }

    /**
     * Returns the stored map unless counterA + 47 is even, in which case it throws
     * NullPointerException.
     */
    fun params(): Map<Any, Any> {
        val current = counterA
        counterB = (current + 5) % 128
        val map = paramMap
        val step = current + 47
        counterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return map
    }

    override fun toString(): String {
        // Process.myTid() shr 22 is zero for any thread id below 4194304, which gives a prefix
        // length of 11.
        val prefixLength = 11 - (Process.myTid() shr 22)
        val prefix = arrayOfNulls<Any>(1)
        buildString("", prefixLength, prefix)
        val first = ((prefix[0] as String)).intern()

        val text = value

        // In the same way, the separator length is 8 while the maximum fling velocity is below
        // 65536.
        val separatorLength = 8 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val separator = arrayOfNulls<Any>(1)
        buildString("", separatorLength, separator)
        // Joins the interned prefix, the value, the interned separator and the map's own toString,
        // in that order.
        val result = first + text + ((separator[0] as String)).intern() + paramMap + ""
        val step = counterA + 21
        counterB = step % 128
        return result
    }
}
