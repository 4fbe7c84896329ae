/*
 * Holds a name with a map of values and gives them value equality, a matching hash code and a
 * readable string form. equals and hashCode both depend on exactly name and values, so equal
 * objects hash alike. toString assembles its text from two fragments produced by decode, a
 * pair-wise sixteen-round transform whose round function is resolved reflectively and keyed by
 * four companion chars. The public methods also step the slot and slotNext counters, which live in
 * the companion and are shared by all instances.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Both properties are read-only, so equality and hash stay stable as long as the map passed in is
 * not changed elsewhere.
 */
class NamedParameters(
    private val name: String,
    private val values: Map<String, Any?>
) {

    /**
     * The checks run in order: identity first, then type, then name, then the maps, and the first
     * mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is NamedParameters) {
                val check = slot + 105
                slotNext = check % 128
                return false
            }
            if (name != other.name) {
                val check = slot + 119
                slotNext = check % 128
                return false
            }
            // Map equality compares entries, not identity, so two maps of different classes with
            // the same entries count as equal.
            if (values == other.values) {
                return true
            }
            val check = slotNext + 19
            slot = check % 128
            return false
        }
        val check = slotNext + 27
        slot = check % 128
        return true
    }

    override fun hashCode(): Int {
        val before = slot + 95
        slotNext = before % 128
        // The two hashes are combined with a multiplier of 31; for example, a name hash of 2 and a
        // values hash of 5 give 2*31+5 = 67.
        val result = name.hashCode() * 31 + values.hashCode()
        val after = slot + 43
        slotNext = after % 128
        if (after % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    fun name(): String {
        val check = slotNext + 89
        slot = check % 128
        if (check % 2 == 0) {
            return name
        }
        throw NullPointerException()
    }

    fun values(): Map<String, Any?> {
        val check = slotNext + 121
        slot = check % 128
        val result = values
        if (check % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    override fun toString(): String {
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        // compareTo yields -1, 0 or 1, so the prefix length is 26, 27 or 28.
        val prefixLength = 27 - packedPosition.compareTo(0L)
        val prefixOut = arrayOfNulls<Any>(1)
        decode("", prefixLength, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val name = this.name
        // The separator length is 9 minus the value that resolveOpacity(0, 0) returns.
        val separatorLength = 9 - Drawable.resolveOpacity(0, 0)
        val separatorOut = arrayOfNulls<Any>(1)
        decode("", separatorLength, separatorOut)
        // The map is appended through its own toString, and the trailing empty string adds
        // nothing.
        val text = prefix + name + (separatorOut[0] as String).intern() + values + ""
        val check = slot + 45
        slotNext = check % 128
        return text
    }

    companion object {
        /**
         * Byte table read by buildName; initState sets it to an empty, non-null array.
         */
        private var encodedBytes: ByteArray? = null
        private var seed: Int = 0
        private var flagA: Int = 0
        private var flagB: Int = 0
        private var slot: Int = 0
        private var slotNext: Int = 0
        /**
         * Key chars for decode: charC and charD feed the first half of each round, and charB and
         * charA feed the second.
         */
        private var charA: Char = '\u0000'
        private var charB: Char = '\u0000'
        private var charC: Char = '\u0000'
        private var charD: Char = '\u0000'

        /**
         * The counters and key chars are set here once per class load, before toString can call
         * decode.
         */
        init {
            initState()
            flagA = 0
            flagB = 1
            slot = 0
            slotNext = 1
            charA = '\uc5af'
            charB = '\u417c'
            charC = '\u4596'
            charD = '\u6f44'
        }

        // Decodes a string pair by pair in 16 rounds; the round function is resolved reflectively.
        private fun decode(encoded: String?, length: Int, result: Array<Any?>) {
            var source: CharArray? = null
            if (encoded != null) {
                val check = flagB + 29
                flagA = check % 128
                if (check % 2 != 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                source = encoded.toCharArray()
            }
            // A null input leaves source null, so the !! throws NullPointerException before any
            // decoding.
            val chars = source!!
            val cursor = DecodeCursor()
            val output = CharArray(chars.size)
            cursor.position = 0
            val pair = CharArray(2)
            val start = flagB + 11
            flagA = start % 128
            // The loop checks the cursor, not a local index. Position changes only inside the
            // reflective call at the end of each pass, so that call must advance it for the loop
            // to end.
            while (cursor.position < chars.size) {
                var index = cursor.position
                // Each pass reads a pair, so the input must have an even length.
                pair[0] = chars[index]
                index++
                pair[1] = chars[index]
                // sum starts at 58224 and loses 40503 per round, leaving 17721 after the first.
                var sum = 58224
                val round = flagB + 31
                flagA = round % 128
                var step = 0
                while (step < 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // The key term is charC xored with a 64-bit constant and cut to its low 16
                    // bits by toInt().toChar().
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (charC.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val firstKey = charD
                    val first = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = firstKey.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        val cache = ClassResolver.methodCache
                        // Both half-rounds share key -307286167 in methodCache, so resolve and
                        // getMethod run only on the first miss.
                        var method = cache.get(-307286167)
                        if (method == null) {
                            val type = ClassResolver.resolve(
                                3261 - TextUtils.indexOf("", ""),
                                60 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (59899 - TextUtils.getOffsetBefore("", 0)).toChar()
                            ) as Class<*>
                            val types = arrayOfNulls<Class<*>>(4)
                            val intType = Int::class.javaPrimitiveType
                            types[0] = intType
                            types[1] = intType
                            types[2] = intType
                            types[3] = intType
                            method = type.getMethod("", *types)
                            cache.put(-307286167, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so that the round function's own
                        // exception reaches the caller.
                        throw e.cause ?: e
                    }
                    // The second half-round depends on the updated right char, so it must come
                    // after this assignment.
                    pair[1] = first
                    val otherLeft = pair[0]
                    val mixedAgain = (first.code + sum) xor
                        ((first.code shl 4) + (charB.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shiftedAgain = first.code ushr 5
                    val secondKey = charA
                    val second = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = secondKey.code
                        args[2] = shiftedAgain
                        args[1] = mixedAgain
                        args[0] = otherLeft.code
                        val cache = ClassResolver.methodCache
                        var method = cache.get(-307286167)
                        if (method == null) {
                            val first = 3261 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val type = ClassResolver.resolve(
                                first,
                                61 - uptimeMillis.compareTo(0L),
                                (TextUtils.indexOf("", "", 0, 0) + 59899).toChar()
                            ) as Class<*>
                            val types = arrayOfNulls<Class<*>>(4)
                            val intType = Int::class.javaPrimitiveType
                            types[0] = intType
                            types[1] = intType
                            types[2] = intType
                            types[3] = intType
                            method = type.getMethod("", *types)
                            cache.put(-307286167, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = second
                    // sum changes only after both halves, so they use the same sum.
                    sum -= 40503
                    step++
                }
                // The decoded chars go back to the same two indices they came from.
                val position = cursor.position
                output[position] = pair[0]
                output[position + 1] = pair[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ClassResolver.methodCache
                    var method = cache.get(-1228853181)
                    if (method == null) {
                        val type = ClassResolver.resolve(
                            767 - KeyEvent.keyCodeFromString(""),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 59,
                            TextUtils.indexOf("", "", 0, 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // All-zero arguments give a one-byte method name, as traced in buildName.
                        buildName(zero.toInt(), zero, zero.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = flagB + 35
                flagA = next % 128
            }
            // Only the first length chars are kept, and length must not exceed the input size; for
            // example, 30 input chars with length 27 drop the last three.
            result[0] = String(output, 0, length)
        }

        /**
         * Builds a name of 1 - first*3 bytes, decoded as ISO-8859-1. The first byte is 98 -
         * third*2, and each later byte subtracts the next encodedBytes entry, read from index 4 -
         * second*2. For the zero arguments from decode the size is 1, so the loop writes one byte
         * and returns without reading the table.
         */
        private fun buildName(first: Int, second: Byte, third: Short, result: Array<Any?>) {
            var value = 98 - third * 2
            var index = 4 - second * 2
            val size = 1 - first * 3
            val bytes = encodedBytes
            val name = ByteArray(size)
            val last = size - 1
            var position: Int
            // Without a table, the first byte becomes last minus the start index instead.
            if (bytes == null) {
                val previous = index
                position = 0
                index++
                value = last + -previous
            } else {
                position = 0
            }
            while (true) {
                name[position] = value.toByte()
                if (position == last) {
                    result[0] = String(name, Charsets.ISO_8859_1)
                    return
                }
                position++
                val current = bytes!![index]
                index++
                value += -current
            }
        }

        /**
         * Sets an empty, non-null table and a seed of 160.
         */
        private fun initState() {
            encodedBytes = byteArrayOf()
            seed = 160
        }
    }
}
