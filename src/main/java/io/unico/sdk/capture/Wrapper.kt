/*
 * Wraps either a plain value or a FocusTarget in a closed hierarchy with two cases. Each case
 * compares and hashes by its wrapped content rather than identity, and a Value never equals a
 * FocusHolder. Each toString passes a string literal and a key derived from ViewConfiguration
 * through its companion's decrypt, interns the result and appends the wrapped object. Both decrypt
 * routines look up helper methods by reflection through ReflectionTable, cache them in the shared
 * ReflectionTable.methodCache under fixed integer keys, and rethrow the cause of any reflection
 * failure.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Sealed, so Value and FocusHolder are the only direct subclasses and a when over a Wrapper can be
 * exhaustive.
 */
sealed class Wrapper<T> {
    class Value<T>(val value: T) : Wrapper<T>() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Any Value matches whatever its type argument, since generics are erased at runtime.
            if (other !is Value<*>) return false

            val value = this.value
            val otherValue = other.value
            // Uses ==, so two null values count as equal.
            return value == otherValue
        }

        /**
         * Null hashes to 0, keeping hashCode consistent with equals treating two nulls as equal.
         */
        override fun hashCode(): Int = value?.hashCode() ?: 0

        override fun toString(): String {
            // The shift drops the low 16 bits, so the key differs from 54497 only when the
            // pressed-state duration is 65536 or more.
            val key = (ViewConfiguration.getPressedStateDuration() shr 16) + 54497
            return decrypt("", key).intern() + value + ""
        }

        private companion object {
            private const val SEED = -5750204700323660830L
            private val MASK = 0xf21dcc7894fc6d17uL.toLong()
            private val NAME_TABLE = byteArrayOf()

            // Decodes an obfuscated string through routines resolved by reflection.
            private fun decrypt(text: String, key: Int): String {
                // Works in two passes over one CharCipherState. The first pass fills mixed with
                // one reflected result per character, XORed with SEED xor MASK. The second pass
                // turns each mixed entry back into a char.
                val chars = text.toCharArray()
                val state = CharCipherState()
                state.key = key
                val length = chars.size
                val mixed = LongArray(length)
                state.position = 0
                try {
                    // The loop body never changes state.position itself; only the reflected
                    // advance call moves it forward.
                    while (state.position < chars.size) {
                        val position = state.position
                        val c = chars[position]
                        val cache = ReflectionTable.methodCache
                        // Each method is looked up once and stored in the shared cache, so later
                        // characters and later calls reuse it.
                        var scramble = cache[1773614294]
                        if (scramble == null) {
                            val owner = ReflectionTable.load(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 1151,
                                62 - KeyEvent.getDeadChar(0, 0),
                                (15668 - Process.getGidForName("")).toChar(),
                            ) as Class<*>
                            scramble = owner.getMethod(
                                decodeName(0, 0, 0),
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                            )
                            cache[1773614294] = scramble
                        }
                        val scrambled = (scramble as Method).invoke(null, c.code, state, state) as Long
                        mixed[position] = scrambled xor (SEED xor MASK)
                        var advance = cache[1323580577]
                        if (advance == null) {
                            val owner = ReflectionTable.load(
                                KeyEvent.getDeadChar(0, 0) + 2589,
                                KeyEvent.getModifierMetaStateMask().toByte() + 29,
                                (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar(),
                            ) as Class<*>
                            advance = owner.getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java)
                            cache[1323580577] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                } catch (e: Throwable) {
                    // Reflection wraps errors thrown inside the invoked method in
                    // InvocationTargetException. Rethrowing the cause surfaces the inner error, or
                    // the caught one when there is no cause.
                    throw e.cause ?: e
                }
                val plain = CharArray(length)
                // Resets position for the second pass, which reuses the advance method cached
                // under 1323580577.
                state.position = 0
                try {
                    while (state.position < chars.size) {
                        val position = state.position
                        // toInt().toChar() keeps only the low 16 bits of each mixed value.
                        plain[position] = mixed[position].toInt().toChar()
                        val cache = ReflectionTable.methodCache
                        var advance = cache[1323580577]
                        if (advance == null) {
                            val owner = ReflectionTable.load(
                                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 2589,
                                27 - TextUtils.indexOf("", '0', 0, 0),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                            ) as Class<*>
                            advance = owner.getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java)
                            cache[1323580577] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The output always has the same length as the input text.
                return String(plain)
            }

            /**
             * Builds a byte string. The first byte is 104 minus valueSeed, and each later byte
             * subtracts the next table entry, starting at index 4 minus twice indexSeed. The
             * length is 1 minus four times lengthSeed. Every call here passes lengthSeed 0, so the
             * result is one character and the table is never read.
             */
            private fun decodeName(lengthSeed: Int, valueSeed: Int, indexSeed: Int): String {
                val length = 1 - lengthSeed * 4
                val table = NAME_TABLE
                var index = 4 - indexSeed * 2
                var value = 104 - valueSeed
                val bytes = ByteArray(length)
                var position = 0
                while (true) {
                    val next = position + 1
                    // toByte keeps only the low 8 bits of the running Int value.
                    bytes[position] = value.toByte()
                    if (next == length) {
                        // Each byte maps to the char with the same low byte.
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    value += -table[index]
                    position = next
                    index++
                }
            }
        }
    }

    /**
     * Holds a FocusTarget and compares and hashes only by it, so holders of equal targets are
     * equal whatever their type argument.
     */
    class FocusHolder<T>(
        private val target: FocusTarget,
    ) : Wrapper<T>() {

        val focus: FocusTarget
                get() = target

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FocusHolder<*>) return false

            return this.target == other.target
        }

        override fun hashCode(): Int = target.hashCode()

        override fun toString(): String {
            // Any key repeat timeout below 65536 shifts to 0, giving a key of 1.
            val key = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1
            return decrypt("", key).intern() + target + ""
        }

        private companion object {
            private const val SEED = 1130452783360299295L
            private val NAME_TABLE = byteArrayOf()

            // Decodes an obfuscated string through routines resolved by reflection.
            private fun decrypt(text: String, key: Int): String {
                val chars = text.toCharArray()
                val state = BlockCipherState()
                // Unlike Value's routine, this one works in place on the array from
                // BlockCipherState.expand, whose first four entries act as an XOR pad for the
                // rest.
                val block = BlockCipherState.expand(SEED xor 0x6816e5e238159b44L, chars, key)
                // Starting at 4 skips the pad entries.
                state.position = 4
                try {
                    while (state.position < block.size) {
                        val position = state.position
                        state.offset = position - 4
                        val offset = state.offset
                        // Each entry is XORed with the pad entry at position mod 4; for example,
                        // position 9 uses block[1] and gets offset 5.
                        val mixed = (block[position].code xor block[position % 4].code).toLong()
                        val seed = SEED
                        val cache = ReflectionTable.methodCache
                        var unscramble = cache[1615051288]
                        if (unscramble == null) {
                            val owner = ReflectionTable.load(
                                479 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 53,
                                (SystemClock.uptimeMillis().compareTo(0L) + 23104).toChar(),
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            unscramble = owner.getMethod(decodeName(0, 0, 0), longType, longType, longType)
                            cache[1615051288] = unscramble
                        }
                        // The reflected method gets the XORed code, the offset and SEED, and its
                        // Char result overwrites the entry.
                        block[position] = (unscramble as Method).invoke(null, mixed, offset.toLong(), seed) as Char
                        var advance = cache[1760779253]
                        if (advance == null) {
                            advance = (
                                ReflectionTable.load(
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 152,
                                    43 - ExpandableListView.getPackedPositionGroup(0L),
                                    (59471 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                            cache[1760779253] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                } catch (e: Throwable) {
                    // Same unwrapping as in Value's decrypt, so callers see the inner error.
                    throw e.cause ?: e
                }
                // Drops the four pad entries, returning block.size minus 4 chars.
                return String(block, 4, block.size - 4)
            }

            /**
             * Unlike Value's version, this starts at 106 minus twice valueSeed and at index 3
             * minus three times indexSeed. It also increments index before each byte, so the first
             * table read is one past the start. With lengthSeed 0 it returns after one byte
             * without reading the table.
             */
            private fun decodeName(lengthSeed: Int, indexSeed: Int, valueSeed: Int): String {
                var value = 106 - valueSeed * 2
                var index = 3 - indexSeed * 3
                val table = NAME_TABLE
                val length = 1 - lengthSeed * 3
                val bytes = ByteArray(length)
                var position = -1
                val last = length - 1
                while (true) {
                    index++
                    position++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        // Each byte maps to the char with the same low byte.
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    // Adds in Int; the next store truncates the sum to a byte.
                    value = table[index] + value
                }
            }
        }
    }
}
