/*
 * Holds an event name with its attribute map, giving value-based equality and a string form built
 * from text assembled at run time. The companion's decodeString builds that text character by
 * character. It resolves static helper methods by reflection through MethodCache, caching each
 * under an integer key, and it threads a DecoderState holding the index, the previous and current
 * characters and a count. decodeName supplies the helper method names, and throwCause unwraps
 * failures from the reflective calls. toString calls decodeString twice, once for a prefix and
 * once for a separator, and joins them with the name and attributes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class EncodedEvent(val name: String, val attributes: Map<String, Any>) {
    companion object {
        /**
         * keyBytes being non-null selects the byte-table path in decodeString; otherwise entries
         * are read from shortTable.
         */
        private val initBytes: ByteArray? = byteArrayOf()
        private val initCounter = 77
        /**
         * charSeed goes to the character-building helper, lengthSeed to the count helper and count
         * addend, offsetSeed to the index helper and start index.
         */
        private val charSeed = 1148790865
        private val lengthSeed = 1711693592
        private val offsetSeed = -146435571
        private val keyBytes: ByteArray? = byteArrayOf()
        private val shortTable: ShortArray? = null

        /**
         * Rethrows the cause when present, so a wrapper exception from Method.invoke gives way to
         * the helper's own exception; the Nothing type lets callers use it as a try expression's
         * value.
         */
        private fun throwCause(e: Throwable): Nothing {
            if (e.cause != null) throw e.cause!!
            throw e
        }

        // Builds the name of a reflectively resolved helper method from initBytes into resultContainer[0].
        private fun decodeName(seed: Int, offset: Short, init: Byte, resultContainer: Array<Any?>) {
            // Every call in this file passes init 0, so length is 1 and the loop stores one byte
            // and returns before it reads the table.
            val length = init * 4 + 1
            var value = 110 - offset
            var tableIndex = 4 - seed * 2
            val table = initBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                value += tableIndex
                tableIndex++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name has exactly
                    // length characters.
                    resultContainer[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![tableIndex]
                tableIndex++
                position++
            }
        }

        // Rebuilds an obfuscated string with the help of reflectively resolved methods; the result goes to res[0].
        private fun decodeString(offset: Int, len: Int, maxLen: Int, offset2: Byte, dataLen: Short, res: Array<Any?>) {
            val state = DecoderState()
            val builder = StringBuilder()
            val seed = lengthSeed
            // A two-int helper derives the character count from offset and lengthSeed. It is
            // looked up once and reused from the cache, under the same key that the index lookup
            // below also uses.
            var charCount = try {
                val cache = MethodCache.methods
                var method = cache[-1088808784]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    // The class id, the second argument and the char are computed from platform
                    // calls plus constants and passed to MethodCache.loadClass as computed.
                    val cls = MethodCache.loadClass(
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1150,
                        62 - KeyEvent.normalizeMetaState(0),
                        (TextUtils.indexOf("", "", 0) + 15669).toChar()
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameOffset = (nameSeed + 5).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeName(nameSeed.toInt(), nameOffset.toShort(), (nameOffset - 5).toByte(), names)
                    method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1088808784] = method
                }
                (method as Method).invoke(null, offset, seed) as Int
            } catch (e: Throwable) {
                throwCause(e)
            }

            // A count of -1 means the real count must be read from a table entry instead.
            val useKeyBytes = charCount == -1
            if (useKeyBytes) {
                var table = keyBytes
                if (table != null) {
                    // Each keyBytes entry goes through a one-int helper that returns a byte; the
                    // result replaces only the local table and leaves keyBytes unchanged.
                    val decoded = ByteArray(table.size)
                    for (i in 0 until table.size) {
                        decoded[i] = try {
                            val cache = MethodCache.methods
                            var method = cache[-420608873]
                            if (method == null) {
                                val classId = Color.blue(0) + 2838
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val cls = MethodCache.loadClass(
                                    classId,
                                    26 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                    ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 12529).toChar()
                                ) as Class<*>
                                val nameSeed: Byte = 0
                                val names = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toInt(), nameSeed.toShort(), nameSeed, names)
                                method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                cache[-420608873] = method
                            }
                            (method as Method).invoke(null, table[i].toInt()) as Byte
                        } catch (e: Throwable) {
                            throwCause(e)
                        }
                    }
                    table = decoded
                }
                // table is non-null exactly when keyBytes is, so the else branch reads shortTable
                // only when keyBytes is null.
                if (table != null) {
                    val keys = keyBytes
                    val startSeed = offsetSeed
                    // The index into keyBytes comes from the same two-int helper, this time
                    // applied to len and offsetSeed.
                    val index = try {
                        val cache = MethodCache.methods
                        var method = cache[-1088808784]
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 1151,
                                TextUtils.getOffsetBefore("", 0) + 62,
                                (TextUtils.getOffsetBefore("", 0) + 15669).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val nameOffset = (nameSeed + 5).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(nameSeed.toInt(), nameOffset.toShort(), (nameOffset - 5).toByte(), names)
                            method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1088808784] = method
                        }
                        (method as Method).invoke(null, len, startSeed) as Int
                    } catch (e: Throwable) {
                        throwCause(e)
                    }
                    // The entry and lengthSeed are each XORed with the same 64-bit constant and
                    // truncated, then summed and narrowed to a byte. This keeps the count within
                    // -128..127.
                    charCount = ((keys!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                            (lengthSeed.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                } else {
                    // Without keyBytes, the count comes from shortTable and is narrowed to a short
                    // instead.
                    charCount = ((shortTable!![len + (offsetSeed.toLong() xor 0x24b86a7566065f57L).toInt()].toLong() xor 0x24b86a7566065f57L).toInt().toShort() +
                            (lengthSeed.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                }
            }

            // A count of zero or below skips the loop entirely, so the result is an empty string.
            if (charCount > 0) {
                // The start index for a backward walk: each character after the first consumes one
                // entry and decrements state.index.
                state.index = len + charCount - 2 + (offsetSeed.toLong() xor 0x24b86a7566065f57L).toInt() + (if (useKeyBytes) 1 else 0)
                val builderSeed = charSeed
                // A four-argument helper receives the state, maxLen, charSeed and the builder and
                // returns the builder. state.current is then appended as the first character and
                // becomes previous for the loop.
                val appended = try {
                    val cache = MethodCache.methods
                    var method = cache[-773666553]
                    if (method == null) {
                        val cls = MethodCache.loadClass(
                            2917 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (Process.myTid() shr 22) + 29,
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 31083).toChar()
                        ) as Class<*>
                        val nameSeed: Byte = 0
                        val nameOffset = (nameSeed + 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toInt(), nameOffset.toShort(), (nameOffset - 1).toByte(), names)
                        method = cls.getMethod(
                            names[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-773666553] = method
                    }
                    (method as Method).invoke(null, state, maxLen, builderSeed, builder)
                } catch (e: Throwable) {
                    throwCause(e)
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current

                var table = keyBytes
                if (table != null) {
                    // Here keyBytes is unmasked by XOR alone, unlike the helper-based pass above.
                    // useTable records whether the byte table exists.
                    val decoded = ByteArray(table.size)
                    for (i in 0 until table.size) {
                        decoded[i] = (table[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    }
                    table = decoded
                }
                val useTable = table != null

                // Each further character is the previous one plus a masked entry, where the entry
                // plus dataLen is narrowed and then XORed with offset2. For example, charCount 3
                // runs two iterations, reading entries at index and index minus one.
                state.count = 1
                while (state.count < charCount) {
                    if (!useTable) {
                        val shortValue = (shortTable!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                        state.current = state.previous + ((shortValue + dataLen).toShort().toInt() xor offset2.toInt())
                    } else {
                        val byteValue = (keyBytes!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                        state.current = state.previous + ((byteValue + dataLen).toByte().toInt() xor offset2.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }

            // The string is written to res[0] because the method returns nothing; callers read it
            // from there.
            res[0] = builder.toString()
        }
    }

    /**
     * Equality and hashCode both use only name and attributes, so equal events always produce
     * equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EncodedEvent) return false
        if (name != other.name) return false
        if (attributes != other.attributes) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + attributes.hashCode()
        return result
    }

    override fun toString(): String {
        // Each decodeString call gets its five arguments from platform queries combined with
        // constants. The decoded prefix is interned so that repeated calls share one String
        // instance.
        val prefixOffset = (ViewConfiguration.getWindowTouchSlop() shr 8) - 61
        val prefixLen = 1857827494 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val maxVolume = AudioTrack.getMaxVolume()
        val prefixMaxLen = -578778816 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val prefixMask = (-61 - (ViewConfiguration.getTapTimeout() shr 16)).toByte()
        val prefixAddend = (TextUtils.indexOf("", '0', 0, 0) + 104).toShort()
        val prefix = arrayOfNulls<Any>(1)
        decodeString(prefixOffset, prefixLen, prefixMaxLen, prefixMask, prefixAddend, prefix)
        val head = (prefix[0] as String).intern()

        val separatorOffset = (ViewConfiguration.getTapTimeout() shr 16) - 71
        val separatorLen = View.resolveSizeAndState(0, 0, 0) + 1857827511
        val separatorMaxLen = View.combineMeasuredStates(0, 0) - 578778842
        val separatorMask = (92 - TextUtils.getCapsMode("", 0, 0)).toByte()
        val separatorAddend = (60 - (ViewConfiguration.getLongPressTimeout() shr 16)).toShort()
        val separator = arrayOfNulls<Any>(1)
        decodeString(separatorOffset, separatorLen, separatorMaxLen, separatorMask, separatorAddend, separator)

        // The result is the prefix, the name, the separator and the map's own toString, followed
        // by a closing parenthesis.
        return head + name + (separator[0] as String).intern() + attributes + ")"
    }
}
