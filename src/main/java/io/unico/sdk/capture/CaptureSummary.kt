/*
 * Holds one nullable details object and three nullable entry lists, and turns them into a nested
 * map, a text form, and value-based equality and hashing. Every map key and text label comes from
 * decode. decode runs encoded text through a 16-round block routine, two characters at a time. It
 * finds its round function and cursor-advance method through ClassResolver and caches them in
 * ClassResolver.methodCache, so the reflective lookup runs only on a cache miss.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureSummary(
    private val view: CaptureDetails?,
    private val pages: List<CaptureEntry>?,
    private val items: List<CaptureEntry>?,
    private val groups: List<CaptureEntry>?
) {

    /**
     * Each key is decoded and then interned. A null view maps to null, and a null list maps to an
     * empty list. The lengths come from platform calls: View.MeasureSpec.getMode(0) is 0, so the
     * first key keeps 13 characters.
     */
    fun toMap(): Map<String, Any?> = mapOf(

        decode("", 13 - View.MeasureSpec.getMode(0)).intern()
                to view?.toMap(),

        decode("", View.getDefaultSize(0, 0) + 5).intern()
                to toMapList(pages),

        decode("", ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 3).intern()
                to toMapList(items),

        decode("", 3 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern()
                to toMapList(groups)

    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureSummary) return false
        return view == other.view &&
            pages == other.pages &&
            items == other.items &&
            groups == other.groups
    }

    /**
     * Uses the usual multiply-by-31 fold over the same four fields that equals compares, so equal
     * summaries hash equally. A null field adds 0.
     */
    override fun hashCode(): Int {
        var result = view?.hashCode() ?: 0
        result = result * 31 + (pages?.hashCode() ?: 0)
        result = result * 31 + (items?.hashCode() ?: 0)
        result = result * 31 + (groups?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val prefix = decode("", 29 - (ViewConfiguration.getEdgeSlop() shr 16)).intern()
        val viewText = view.toString()
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum volume decides the label length: a positive value gives 1 + 7 =
        // 8 characters.
        val pagesLabel = decode("", (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 7).intern()
        val pagesText = pages.toString()
        val itemsLabel = decode("", 7 - Color.blue(0)).intern()
        val itemsText = items.toString()
        // Color.rgb(0, 0, 0) is -16777216 because the alpha bits are set, so this label keeps 6
        // characters. Null view, lists and groups print as "null".
        return prefix + viewText + pagesLabel + pagesText + itemsLabel + itemsText +
            decode("", Color.rgb(0, 0, 0) + 16777222).intern() +
            groups + ""
    }

    companion object {
        private const val KEY_ROUND1_A = '\u51b2'
        private const val KEY_ROUND1_B = '\ue556'
        private const val KEY_ROUND2_A = '\u7b7f'
        private const val KEY_ROUND2_B = '\u0f2f'
        private const val KEY_MASK = -0x04502c72305476ACL

        private val nameBytes: ByteArray? = byteArrayOf()

        /**
         * A null list becomes an empty list, so toMap never stores null for pages, items or
         * groups.
         */
        private fun toMapList(list: List<CaptureEntry>?): List<Map<String, Any?>> =
            list?.map { it.toMap() }.orEmpty().toList()

        /**
         * XORs the character code with KEY_MASK, then narrows the result through Int to Char,
         * which keeps only the low 16 bits.
         */
        private fun roundKey(key: Char): Int = (key.code.toLong() xor KEY_MASK).toInt().toChar().code

        /**
         * On a miss it runs lookup and stores the result under key, so later calls with the same
         * key skip reflection. The cast fails if lookup stored something other than a Method.
         */
        private fun cachedMethod(key: Int, lookup: () -> Method): Method {
            val cache = ClassResolver.methodCache
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return method as Method
        }

        /** Decodes an encrypted string in two-character blocks of 16 rounds each, keeping [length] characters. */
        private fun decode(encoded: String, length: Int): String {
            val chars = encoded.toCharArray()
            val cursor = CipherCursor()
            val result = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            // Reads the input in pairs, so the encoded text must have an even length. The loop
            // ends only because the reflected advance call moves cursor.position forward.
            while (cursor.position < chars.size) {
                block[0] = chars[cursor.position]
                block[1] = chars[cursor.position + 1]
                // Starts each block at 58224 and subtracts 40503 after every round, so each of the
                // 16 rounds mixes in a different sum.
                var sum = 58224
                repeat(16) {
                    val right = block[1]
                    val left = block[0]
                    // Mixes the left half with the running sum and a derived key. The reflected
                    // method combines this with the right half to produce the new right character.
                    val leftMix = (left.code + sum) xor ((left.code shl 4) + roundKey(KEY_ROUND1_A))
                    val leftShift = left.code ushr 5
                    val newRight: Char
                    try {
                        val round = cachedMethod(-307286167) {
                            val type = ClassResolver.resolve(
                                TextUtils.getOffsetAfter("", 0) + 3261,
                                60 - Color.green(0),
                                (59899 - View.combineMeasuredStates(0, 0)).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            type.getMethod("", intType, intType, intType, intType)
                        }
                        newRight = round.invoke(null, right.code, leftMix, leftShift, KEY_ROUND1_B.code) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps failures in an exception whose cause is the real
                        // error. Rethrowing the cause surfaces the original exception, and
                        // anything without a cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val other = block[0]
                    val rightMix = (newRight.code + sum) xor ((newRight.code shl 4) + roundKey(KEY_ROUND2_A))
                    val rightShift = newRight.code ushr 5
                    val newLeft: Char
                    try {
                        // Uses the same cache key as the first lookup. After the first round this
                        // lambda never runs, and one method serves both halves.
                        val round = cachedMethod(-307286167) {
                            val type = ClassResolver.resolve(
                                3261 - TextUtils.indexOf("", ""),
                                android.os.Process.getGidForName("") + 61,
                                (59898 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            type.getMethod("", intType, intType, intType, intType)
                        }
                        newLeft = round.invoke(null, other.code, rightMix, rightShift, KEY_ROUND2_B.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                // Writes the finished pair back at the position it was read from, before the
                // advance call moves the cursor.
                val position = cursor.position
                result[position] = block[0]
                result[position + 1] = block[1]
                try {
                    val advance = cachedMethod(-1228853181) {
                        val type = ClassResolver.resolve(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 767,
                            58 - TextUtils.indexOf("", '0', 0),
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    }
                    // The cursor is passed as both arguments, and the call is expected to move
                    // position to the next pair.
                    advance.invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length characters, so length must not exceed the encoded text's
            // length.
            return String(result, 0, length)
        }

        /**
         * Builds count * 3 + 1 characters, starting from 98 - seed * 4. Each later character
         * subtracts the next nameBytes value. With count 0 only the starting value is emitted, and
         * nameBytes is never read.
         */
        private fun decodeName(seed: Short, count: Int, start: Byte): String {
            var value = 98 - seed * 4
            val size = count * 3 + 1
            val bytes = nameBytes
            var offset = 4 - start * 4
            val out = ByteArray(size)
            val last = size - 1
            if (bytes == null) {
                value += -last
                offset++
            }
            var index = 0
            while (true) {
                out[index] = value.toByte()
                if (index == last) {
                    // Masks each byte with 0xFF so negative bytes map to characters 128–255
                    // instead of sign-extending.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                index++
                value += -bytes!![offset]
                offset++
            }
        }
    }
}
