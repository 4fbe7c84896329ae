/*
 * Holds an optional flag and an optional list of ResultItem values, and turns them into a map or a
 * text form. Both toMap and toString get their key and label strings at run time from the
 * companion's decrypt, which fills a one-slot array that the caller then casts and interns.
 * decrypt runs sixteen rounds over each two-char block and fetches its round and step methods
 * through ReflectionLoader's methodCache, loading a method only on a cache miss. buildName makes
 * one of those method names from seed values and a byte table.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

data class ResultData(
    val flag: Boolean?,
    val items: List<ResultItem>?
) {
    /**
     * Builds a two-entry map: items go through itemsToMaps, so a null list becomes an empty list,
     * while a null flag stays null.
     */
    fun toMap(): Map<String, Any?> {
        val flagKey = arrayOfNulls<Any>(1)
        decrypt("", 6, flagKey)
        val flagPair = (flagKey[0] as String).intern() to flag
        val itemsKey = arrayOfNulls<Any>(1)
        decrypt("", 4, itemsKey)
        val itemsPair = (itemsKey[0] as String).intern() to itemsToMaps(items)
        return mapOf<String, Any?>(flagPair, itemsPair)
    }

    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decrypt("", 13, prefix)
        val head = (prefix[0] as String).intern()
        val flagText = flag.toString()
        val separator = arrayOfNulls<Any>(1)
        decrypt("", 7, separator)
        // A null flag prints as "null", and items is added through the list's own toString.
        return head + flagText + (separator[0] as String).intern() + items + ""
    }

    companion object {
        private const val KEY_MASK = -0x4502c72305476acL
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed: Int = 213
        private val SECOND_TAIL_KEY: Char = '\u8a3a'
        private val SECOND_MIX_KEY: Char = '\uc601'
        private val FIRST_MIX_KEY: Char = '\ua54d'
        private val FIRST_TAIL_KEY: Char = '\u5142'

        /**
         * Converts each item with its toMap in list order; a null or empty list gives an empty
         * list, and toList returns a List copy of the buffer.
         */
        private fun itemsToMaps(list: List<ResultItem>?): List<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                for (item in list) {
                    result.add(item.toMap())
                }
            }
            return result.toList()
        }

        // Decodes an obfuscated string block by block; the round functions are looked up reflectively.
        private fun decrypt(text: String, length: Int, out: Array<Any?>) {
            val input = text.toCharArray()
            val state = CipherState()
            val output = CharArray(input.size)
            state.index = 0
            val block = CharArray(2)
            // Each pass reads input[position] and input[position + 1], so the text is consumed in
            // pairs of chars.
            while (state.index < input.size) {
                val position = state.index
                block[0] = input[position]
                block[1] = input[position + 1]
                // sum starts at 58224 and drops by 40503 after each round, so each round mixes in
                // a new value, for example 17721 in the second round. The right half is updated
                // from the left first, then the left from the new right.
                var sum = 58224
                for (round in 0 until 16) {
                    val left = block[0]
                    val mixedRight = (left.code + sum) xor
                        ((left.code shl 4) + (FIRST_MIX_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shiftedRight = left.code ushr 5
                    val cache = ReflectionLoader.methodCache
                    val newRight = try {
                        // Both halves use the same cache key and so the same method, differing
                        // only in the arguments passed. After the first lookup, later rounds and
                        // later calls skip reflection.
                        var method = cache.get(-307286167)
                        if (method == null) {
                            val owner = ReflectionLoader.loadClass(3261, 60, 59899.toChar()) as Class<*>
                            method = owner.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(-307286167, method)
                        }
                        (method as Method).invoke(null, block[1].code, mixedRight, shiftedRight, FIRST_TAIL_KEY.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown errors, so the cause is rethrown when there is
                        // one, to surface the underlying error.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val mixedLeft = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (SECOND_MIX_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shiftedLeft = newRight.code ushr 5
                    val newLeft = try {
                        var method = cache.get(-307286167)
                        if (method == null) {
                            val owner = ReflectionLoader.loadClass(3261, 60, 59899.toChar()) as Class<*>
                            method = owner.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(-307286167, method)
                        }
                        (method as Method).invoke(null, block[0].code, mixedLeft, shiftedLeft, SECOND_TAIL_KEY.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                val at = state.index
                // Results go back to the position they were read from, so output keeps the input's
                // length and order.
                output[at] = block[0]
                output[at + 1] = block[1]
                // Advances the cipher state to the next block.
                try {
                    val cache = ReflectionLoader.methodCache
                    var method = cache.get(-1228853181)
                    if (method == null) {
                        val owner = ReflectionLoader.loadClass(767, 59, 0.toChar()) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of output are kept, so length must not exceed the input
            // size.
            out[0] = String(output, 0, length)
        }

        // Builds a method name from the seed values and the name byte table.
        private fun buildName(base: Byte, lengthBase: Byte, offsetBase: Int, out: Array<Any?>) {
            // Lengths follow from the arguments: length is 1 - 2*lengthBase, offset is 3 -
            // 2*offsetBase, and value is 2*base + 98. For example, lengthBase 0 gives length 1, so
            // one byte is written and the table is never read.
            val source = nameBytes
            var offset = 3 - offsetBase * 2
            var value = base * 2 + 98
            val length = 1 - lengthBase * 2
            val result = ByteArray(length)
            // A null table lowers the starting value by length.
            if (source == null) {
                value += -length
            }
            var index = 0
            while (true) {
                result[index] = value.toByte()
                if (++index == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has length chars.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // For longer names, offset advances first and each next byte is the previous value
                // minus the table byte at that offset.
                offset++
                value += -source!![offset]
            }
        }
    }
}
