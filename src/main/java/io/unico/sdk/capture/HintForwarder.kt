/*
 * Looks up one decoded key in a list of entries and hands the matching entry's value to a
 * ValueReceiver. Both the key comparison and the public legacyText string come from decode, which
 * turns pairs of chars into plain chars through sixteen rounds of a reflectively resolved function
 * keyed by four companion chars. The companion init has to run first, because it sets the
 * counters, the byte table and the key chars that decode reads. The slot, slotNext, flagA and
 * flagB counters live in the companion, so every instance and every call reads and advances the
 * same values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Holds only the receiver; all decoding state is static in the companion.
 */
class HintForwarder(private val source: ValueReceiver) {

    /**
     * Walks the list in order and decodes the key again for each entry, so every entry whose key
     * equals the decoded text is passed on, not just the first one.
     */
    fun printHints(hints: List<KeyedEntries.Entry>) {
        hints.forEach {
            val key = it.key()
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            // compareTo returns -1, 0 or 1, so the decoded length is 9, 10 or 11 characters.
            val length = zoomControlsTimeout.compareTo(0L) + 10
            val out = arrayOfNulls<Any>(1)
            decode("", length, out)
            // Only the entry with the decoded key is forwarded
            if (key == (out[0] as String).intern()) {
                // Counter updates wrap modulo 128, so slot stays within 0..127 while slotNext is
                // non-negative.
                val before = slotNext + 35
                slot = before % 128
                // For each match the value goes to setValue first, and printStackTrace is then
                // called on the same receiver.
                source.setValue(it.value())
                source.printStackTrace()
                val after = slotNext + 99
                slot = after % 128
            }
        }
    }

    companion object {
        /**
         * Byte table read by buildName; inits sets it to an empty array, so after class init the
         * null branch in buildName is not taken.
         */
        private var encodedBytes: ByteArray? = null
        private var seed: Int = 0
        /**
         * Key chars for decode: charC and charD feed the first half of each round, and charB and
         * charA feed the second; they stay zero until initChars runs.
         */
        private var charA: Char = '\u0000'
        private var charB: Char = '\u0000'
        private var charC: Char = '\u0000'
        private var charD: Char = '\u0000'
        private var flagA: Int = 0
        private var flagB: Int = 0
        /**
         * slot and slotNext are stepped by printHints and init, while flagA and flagB are stepped
         * by decode.
         */
        private var slot: Int = 0
        private var slotNext: Int = 0

        /**
         * Public static field, so Java callers read it directly; it has no initializer, so Kotlin
         * requires it to be assigned in init.
         */
        @JvmField
        var legacyText: String

        init {
            inits()
            flagA = 0
            flagB = 1
            slot = 0
            slotNext = 1
            // initChars must run before the decode call below, or every round would be keyed with
            // zero chars.
            initChars()
            // The length is 11 plus the touch slop shifted right by eight bits.
            val length = (ViewConfiguration.getTouchSlop() shr 8) + 11
            val out = arrayOfNulls<Any>(1)
            decode("", length, out)
            // The decoded text is interned, so equal decoded strings share one instance.
            legacyText = (out[0] as String).intern()
            val check = slot + 37
            slotNext = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun inits() {
            encodedBytes = byteArrayOf()
            seed = 253
        }

        /**
         * The chars are written once here and only read afterwards by decode.
         */
        private fun initChars() {
            charA = '\u674c'
            charB = '\u4030'
            charC = '\ub2de'
            charD = '\uea0e'
        }

        // Decodes a string pair by pair in 16 rounds; the round function is resolved reflectively.
        private fun decode(encoded: String?, length: Int, result: Array<Any?>) {
            // A null input leaves source null, so the !! below throws NullPointerException.
            var source: CharArray? = null
            if (encoded != null) {
                val check = flagA + 107
                flagB = check % 128
                if (check % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                source = encoded.toCharArray()
            }
            val chars = source!!
            // The cursor owns the read position. The loop ends only when position reaches the
            // input size, and position changes only inside the reflective call at the end of each
            // pass.
            val cursor = DecodeCursor()
            // Output has the same size as the input, so each decoded pair lands at the same
            // indices it was read from.
            val output = CharArray(chars.size)
            cursor.position = 0
            val pair = CharArray(2)
            val start = flagB + 75
            flagA = start % 128
            while (true) {
                var index = cursor.position
                if (index >= chars.size) {
                    // Only the first length chars are kept, and length must not exceed the input
                    // size or the String constructor throws; for example, 12 input chars with
                    // length 11 drop the last decoded char.
                    result[0] = String(output, 0, length)
                    return
                }
                // Each pass reads two chars, so the input length must be even; with an odd length
                // the read of the second char goes past the end.
                pair[0] = chars[index]
                index++
                pair[1] = chars[index]
                // sum starts at 58224 and drops by 40503 per round, giving 17721 after one round
                // and -22782 after two, as plain Int arithmetic.
                var sum = 58224
                val round = flagA + 9
                flagB = round % 128
                var step = 0
                while (step < 16) {
                    val inner = flagA + 85
                    flagB = inner % 128
                    val right = pair[1]
                    val left = pair[0]
                    // Each half-round mixes one char with sum and a 16-bit key term. That term
                    // xors a key char with a 64-bit constant and keeps only the low 16 bits
                    // through toInt().toChar().
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (charC.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    // ushr keeps the shift unsigned; a char code is never negative, so this is the
                    // char's value divided by 32.
                    val shifted = left.code ushr 5
                    val firstKey = charD
                    val first = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = firstKey.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        // Both half-rounds use cache key -307286167, so the first lookup stores
                        // the Method and every later round, in either half, skips resolve and
                        // getMethod.
                        val cache = ClassResolver.methodCache
                        var method = cache.get(-307286167)
                        if (method == null) {
                            val type = ClassResolver.resolve(
                                3261 - ExpandableListView.getPackedPositionType(0L),
                                TextUtils.getCapsMode("", 0, 0) + 60,
                                (59899 - Color.red(0)).toChar()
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
                        // Reflection wraps failures from the invoked method, and rethrowing the
                        // cause lets callers see the original exception instead of the wrapper.
                        throw e.cause ?: e
                    }
                    // The right char is replaced first and the second half-round reads the new
                    // value, so the two updates cannot be swapped.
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
                            val type = ClassResolver.resolve(
                                (Process.myPid() shr 22) + 3261,
                                (ViewConfiguration.getScrollBarSize() shr 8) + 60,
                                (59899 - Drawable.resolveOpacity(0, 0)).toChar()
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
                    // sum is decremented only after both half-rounds, so both halves of one round
                    // see the same sum.
                    sum -= 40503
                    step++
                }
                val position = cursor.position
                // The decoded pair is written back before the cursor call, because that call is
                // what moves the loop on to the next pair.
                output[position] = pair[0]
                output[position + 1] = pair[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ClassResolver.methodCache
                    // The cursor step method is cached under its own key, -1228853181, and looked
                    // up by the name that buildName produces.
                    var method = cache.get(-1228853181)
                    if (method == null) {
                        val type = ClassResolver.resolve(
                            TextUtils.lastIndexOf("", '0', 0) + 768,
                            58 - TextUtils.indexOf("", '0', 0, 0),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // With all-zero arguments, buildName yields a one-character name.
                        buildName(zero.toShort(), zero.toShort(), zero, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Builds an ISO-8859-1 string of 1 - first*4 bytes. The first byte is second*2 + 98, and
         * each later byte is the previous one plus the next encodedBytes entry, read from index 4
         * - third*3. For the zero arguments used by decode, the size is 1 and the value is 98.
         */
        private fun buildName(first: Short, second: Short, third: Byte, result: Array<Any?>) {
            val size = 1 - first * 4
            var index = 4 - third * 3
            val bytes = encodedBytes
            var value = second * 2 + 98
            val name = ByteArray(size)
            var position = -1
            val last = size - 1
            // When no table is set, the start index is also added to the first value and the index
            // then advances by one.
            if (bytes == null) {
                value += index++
                position = -1
            }
            while (true) {
                position++
                name[position] = value.toByte()
                // With size 1 the loop returns after writing one byte and never reads
                // encodedBytes; larger sizes read the table from the start index onward.
                if (position == last) {
                    result[0] = String(name, Charsets.ISO_8859_1)
                    return
                }
                val current = bytes!![index]
                index++
                value = current + value
            }
        }
    }
}
