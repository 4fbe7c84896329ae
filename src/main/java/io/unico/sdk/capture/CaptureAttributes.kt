/*
 * Holds eleven nullable capture settings as a value type and exposes them as a string-keyed map
 * and a readable string. The map keys and string labels are built at run time by the companion's
 * decoders, and each result is interned. Those decoders pass every character step to static
 * methods that are looked up by numeric id and cached in ReflectionRegistry.methodCache, so only
 * the first use of an id loads its class and method. decode walks a string with a DecodeCursor,
 * decodeShuffled cuts a slice from ALPHABET and transforms it, and methodName builds the names of
 * the reflected methods.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

data class CaptureAttributes(
    val ratio: Double?,
    val alpha: Double?,
    val scale: Double?,
    val offset: Double?,
    val title: String?,
    val label: String?,
    val subtitle: String?,
    val hint: String?,
    val tag: String?,
    val note: String?,
    val extra: String?
) {

    /**
     * mapOf keeps insertion order, so entries iterate as listed; if two decoded keys were equal,
     * the later value would replace the earlier one.
     */
    fun pairs(): Map<String, Any?> = mapOf(
        decode("", 2237).intern() to alpha,
        decode("", 61909).intern() to ratio,
        decodeShuffled("", intArrayOf(), false).intern() to title,
        decode("", 15991).intern() to label,
        decode("", 11087).intern() to subtitle,
        decodeShuffled("", intArrayOf(), false).intern() to hint,
        decode("", 14983).intern() to tag,
        decodeShuffled("", intArrayOf(), false).intern() to note,
        decodeShuffled("", intArrayOf(), false).intern() to offset,
        decodeShuffled("", intArrayOf(), true).intern() to extra,
    )

    /**
     * Compares field by field. The nullable Double fields use equals semantics under ==, so two
     * NaN values count as equal while 0.0 and -0.0 do not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureAttributes) return false
        return ratio == other.ratio &&
            alpha == other.alpha &&
            scale == other.scale &&
            offset == other.offset &&
            title == other.title &&
            label == other.label &&
            subtitle == other.subtitle &&
            hint == other.hint &&
            tag == other.tag &&
            note == other.note &&
            extra == other.extra
    }

    /**
     * Folds all eleven fields in declaration order with the multiplier 31, counting null as 0, so
     * objects that are equal under equals get equal hashes; an instance with every field null
     * hashes to 0.
     */
    override fun hashCode(): Int {
        var result = ratio?.hashCode() ?: 0
        result = 31 * result + (alpha?.hashCode() ?: 0)
        result = 31 * result + (scale?.hashCode() ?: 0)
        result = 31 * result + (offset?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    /**
     * Each field follows its own decoded label, and null fields print as "null" through string
     * concatenation.
     */
    override fun toString(): String {
        return decode("", 54319).intern() + ratio +
            decode("", 35023).intern() + alpha +
            decodeShuffled("", intArrayOf(), true).intern() + scale +
            decodeShuffled("", intArrayOf(), true).intern() + offset +
            decode("", 30763).intern() + title +
            decode("", 43543).intern() + label +
            decode("", 16411).intern() + subtitle +
            decodeShuffled("", intArrayOf(), false).intern() + hint +
            decode("", 27799).intern() + tag +
            decodeShuffled("", intArrayOf(), false).intern() + note +
            decode("", 21529).intern() + extra + ""
    }

    companion object {
        /**
         * SEED xor MASK is the single long that decode xors into every value, NAME_BYTES supplies
         * the per-character deltas for methodName, ALPHABET is the source table for
         * decodeShuffled, and INT and OBJECT are the parameter types passed to getMethod.
         */
        private const val NAME_OFFSET = 118
        private const val SEED = -3788129916710984359L
        private val MASK = 0xF21DCC7894FC6D17uL.toLong()
        private val NAME_BYTES = byteArrayOf()
        private val ALPHABET = charArrayOf()
        private val INT: Class<*> = Int::class.javaPrimitiveType!!
        private val OBJECT: Class<*> = Any::class.java

        // Resolves a static method once through the shared registry, then invokes it;
        // failures are rethrown as their underlying cause when one exists.
        private fun invokeCached(
            id: Int,
            classIndex: Int,
            classLength: Int,
            classKey: Char,
            name: () -> String,
            parameterTypes: Array<Class<*>>,
            vararg args: Any?
        ): Any? {
            try {
                val cache = ReflectionRegistry.methodCache
                // The cache is keyed only by id, so each id must always stand for the same class
                // and method name, or the cached Method would be invoked for the wrong call.
                var method = cache[id]
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(classIndex, classLength, classKey) as Class<*>
                    method = type.getMethod(name(), *parameterTypes)
                    cache[id] = method
                }
                // A null receiver means the target must be static, and the boxed result is left to
                // the caller's cast.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Exceptions thrown by the invoked method arrive wrapped with the real exception
                // as cause, so the cause is rethrown; one without a cause propagates unchanged.
                throw e.cause ?: e
            }
        }

        private fun advance(cursor: DecodeCursor) {
            // The cursor is passed as both arguments; the decode loops never increment index
            // themselves and rely on this call to move it.
            invokeCached(
                1323580577, 2589, 28, '\u0000',
                { methodName(NAME_OFFSET and 0xaf, 0, 0) },
                arrayOf(OBJECT, OBJECT), cursor, cursor
            )
        }

        // Decodes a keyed string one character at a time.
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val cursor = DecodeCursor()
            cursor.key = key
            val values = LongArray(chars.size)
            cursor.index = 0
            while (cursor.index < chars.size) {
                val index = cursor.index
                // The char code and the cursor go to the reflected method, whose Long result is
                // then unmasked into values.
                val value = invokeCached(
                    1773614294, 1151, 62, 15669.toChar(),
                    { methodName(39, 0, 0) },
                    arrayOf(INT, OBJECT, OBJECT), chars[index].code, cursor, cursor
                ) as Long
                values[index] = value xor (SEED xor MASK)
                advance(cursor)
            }
            val result = CharArray(chars.size)
            // The first loop left index at the end, so it is reset before the second pass keeps
            // the low 16 bits of each value as a char.
            cursor.index = 0
            while (cursor.index < chars.size) {
                result[cursor.index] = values[cursor.index].toInt().toChar()
                advance(cursor)
            }
            return String(result)
        }

        // Decodes a string cut from the shared alphabet, optionally masked, rotated, reversed and shifted.
        private fun decodeShuffled(encoded: String?, params: IntArray, reverse: Boolean): String {
            // A null encoded skips the masking step; otherwise each byte equal to 1 picks the
            // first per-character method and any other byte picks the second.
            val mask = encoded?.toByteArray(charset(""))
            val cursor = ShuffleCursor()
            // params needs at least four entries, and start plus length must fit within ALPHABET,
            // or arraycopy throws.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val table = CharArray(ALPHABET.size)
            for (i in ALPHABET.indices) {
                table[i] = invokeCached(
                    982032542, 1213, 76, '\u0000',
                    { methodName(NAME_OFFSET and 0xb, (NAME_OFFSET and 0xb) - 2, (NAME_OFFSET and 0xb) - 2) },
                    arrayOf(INT), ALPHABET[i].code
                ) as Char
            }
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (mask != null) {
                val out = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val index = cursor.index
                    // Each output char depends on the current char and the previous output char,
                    // so the order of steps is fixed.
                    out[index] = if (mask[index] == 1.toByte()) {
                        invokeCached(
                            -1736198367, 2946, 38, '\u0000',
                            { methodName(1, 0, 0) },
                            arrayOf(INT, INT), chars[index].code, previous.code
                        ) as Char
                    } else {
                        invokeCached(
                            214171600, 58, 46, 12587.toChar(),
                            { "" },
                            arrayOf(INT, INT), chars[index].code, previous.code
                        ) as Char
                    }
                    previous = out[cursor.index]
                    invokeCached(
                        -1749183908, 2205, 28, '\u0000',
                        { methodName(0, 0, 0) },
                        arrayOf(OBJECT, OBJECT), cursor, cursor
                    )
                }
                chars = out
            }
            // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
            // "cdeab". rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - rotation, rotation)
                System.arraycopy(copy, rotation, chars, 0, length - rotation)
            }
            // Reversal runs after rotation, so the "cdeab" above becomes "baedc".
            if (reverse) {
                val out = CharArray(length)
                for (i in 0 until length) {
                    out[i] = chars[length - i - 1]
                }
                chars = out
            }
            // Subtracts shift from each char code, so with shift 1 the char 'b' becomes 'a'.
            if (shift > 0) {
                for (i in 0 until length) {
                    chars[i] = chars[i] - shift
                }
            }
            return String(chars)
        }

        private fun methodName(base: Int, start: Int, count: Int): String {
            // position is incremented before it is read, so the first delta comes from
            // NAME_BYTES[4 - start*4]. The length is 1 - count*3, so count 0 gives a single
            // character with code base + 65 and reads no delta at all.
            var position = 3 - start * 4
            var value = base + 65
            val length = 1 - count * 3
            val bytes = ByteArray(length)
            val last = length - 1
            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                position++
                if (i == last) {
                    // Masking with 0xFF keeps every char code within 0 to 255.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                i++
                value += NAME_BYTES[position]
            }
        }
    }
}
