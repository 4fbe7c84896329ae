/*
 * Holds a document name and an attribute map, compares and hashes by both fields, and formats
 * itself using a prefix and separator that toString decodes at runtime from the companion's
 * encodedChars. decodeString turns each char of a slice into a long through static helpers found
 * by reflection and cached in ReflectionCache.methods, then narrows the longs to chars in a second
 * pass. The companion init fills encodedChars, cipherKey and nameBytes, since decodeString reads
 * the first two and decodeName, used when a Method is not yet cached, reads the table. The
 * accessors also step shared counters, and name and attributes throw NullPointerException when
 * that arithmetic lands on the other parity.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class DocumentType(
    private val name: String,
    private val attributes: Map<String, Any>
) {

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeCounter = 0
        private var decodeParity = 0
        private var accessCounter = 0
        private var accessParity = 0
        /**
         * decodeString reads this character pool at start + index; init sets it to an empty array.
         */
        private var encodedChars = CharArray(0)
        /**
         * This long key is passed with every value to the second reflective helper in
         * decodeString.
         */
        private var cipherKey = 0L

        init {
            initNameBytes()
            decodeCounter = 0
            decodeParity = 1
            accessCounter = 0
            accessParity = 1
            encodedChars = charArrayOf()
            cipherKey = -5924925803176649828L
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 185
        }

        // Decodes an obfuscated string; each value passes through reflectively resolved helpers
        private fun decodeString(salt: Char, length: Int, start: Int, out: Array<Any?>) {
            // Nothing in this method increments state.index. The helper that receives state twice
            // must advance it for either loop to finish.
            val state = LongDecodeState()
            val values = LongArray(length)
            state.index = 0
            val step = decodeCounter + 91
            // With decodeCounter at its initial 0, this sets decodeParity to 91, which later
            // decides the branch taken in the second loop.
            decodeParity = step % 128
            val parity = step % 2
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                val encodedChar = encodedChars[start + index]
                val cache = ReflectionCache.methods
                val mixed: Long
                try {
                    // The first helper takes the char code as an Int and returns a Long; it is
                    // cached under key -227177655.
                    val args = arrayOf<Any?>(encodedChar.code)
                    var method = cache[-227177655]
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 943,
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 58,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 48347).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-227177655] = method
                    }
                    mixed = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = state.index.toLong()
                val key = cipherKey
                val decoded: Long
                try {
                    // The second helper receives the long, the position, cipherKey and the salt
                    // code, boxed in the same order as the getMethod signature (Long, Long, Long,
                    // Int).
                    val args = arrayOf<Any?>(mixed, position, key, salt.code)
                    var method = cache[1361024280]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 3128,
                            28 - View.resolveSize(0, 0),
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val size = nameBytes!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        // decodeName's parameters are (seed, base, size), so here base receives
                        // the table size and size receives the table size minus 4.
                        decodeName(0, size, (size - 4).toByte().toInt(), nameOut)
                        method = owner.getMethod(
                            nameOut[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1361024280] = method
                    }
                    decoded = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // values keeps the full 64-bit results; only the second pass narrows them.
                values[index] = decoded
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = cache[1381282073]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0) + 2536,
                            27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // In the second pass each long becomes a char via toInt().toChar(), which keeps its
            // low 16 bits; for example, 0x10041 becomes 0x0041.
            val chars = CharArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= length) {
                    out[0] = String(chars)
                    return
                }
                // Within this loop only decodeCounter is written, so next has the same value on
                // every pass. With decodeParity at 91, next is 164, which is even, so the first
                // branch runs.
                val next = decodeParity + 73
                decodeCounter = next % 128
                if (next % 2 == 0) {
                    // Stores the narrowed value, then hands state to the helper that advances the
                    // index.
                    chars[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methods
                        var method = cache[1381282073]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0') + 2536,
                                ExpandableListView.getPackedPositionType(0L) + 27,
                                TextUtils.getTrimmedLength("").toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1381282073] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    chars[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methods
                        var method = cache[1381282073]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(
                                2536 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                27 - Color.alpha(0),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1381282073] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val zeroDivision = 24 / 0
                }
            }
        }

        /**
         * Produces size * 2 + 1 bytes. The first is 101 - base, and each later byte subtracts the
         * next nameBytes entry, starting at index 4 - seed * 4, from the previous one.
         */
        private fun decodeName(seed: Short, base: Byte, size: Int, out: Array<Any?>) {
            var value = 101 - base
            val length = size * 2 + 1
            val bytes = nameBytes
            var position = 4 - seed * 4
            val result = ByteArray(length)
            var index = -1
            val last = length - 1
            // With no table, the first value becomes position minus the last index, and the start
            // position moves forward by one.
            if (bytes == null) {
                value = position + -last
                position++
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                // For example, decodeName(0, 1, 0) gives length 1, so one byte of value 100 is
                // stored and the method returns before reading the table.
                if (index == last) {
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }
                val delta = bytes!![position]
                position++
                value += -delta
            }
        }
    }

    /**
     * For example, with accessParity at 1 the step is 16, which is even, so name is returned. An
     * odd step throws NullPointerException instead.
     */
    fun name(): String {
        val step = accessParity + 15
        accessCounter = step % 128
        if (step % 2 == 0) {
            return name
        }
        throw NullPointerException()
    }

    /**
     * Two parity checks must both pass. With accessCounter at 0, step 93 is odd; next becomes 93 +
     * 109 = 202, accessCounter becomes 74, and 202 is even, so attributes is returned.
     */
    fun attributes(): Map<String, Any> {
        val step = accessCounter + 93
        var next = step % 128
        accessParity = next
        if (step % 2 != 0) {
            val value = attributes
            next += 109
            accessCounter = next % 128
            if (next % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * The counter updates do not change the result. Identity gives true; otherwise another
     * DocumentType is equal when both name and attributes are equal, with the map compared through
     * its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = accessParity + 103
            accessCounter = step % 128
            val parity = step % 2
            return true
        }
        if (other is DocumentType) {
            if (name != other.name) {
                val step = accessCounter + 13
                accessParity = step % 128
                val parity = step % 2
                return false
            }
            if (attributes != other.attributes) {
                val step = accessParity + 19
                accessCounter = step % 128
                val parity = step % 2
                return false
            }
            return true
        }
        return false
    }

    /**
     * Combines the same two fields that equals compares, so equal objects hash alike. For example,
     * a name hash of 3 and an attributes hash of 5 give 3 * 31 + 5 = 98.
     */
    override fun hashCode(): Int {
        val step = accessCounter + 79
        accessParity = step % 128
        val parity = step % 2
        val hash = name.hashCode() * 31 + attributes.hashCode()
        val next = accessParity + 123
        accessCounter = next % 128
        val nextParity = next % 2
        return hash
    }

    /**
     * MeasureSpec.getMode(0), Color.blue(0) and Color.red(0) are 0 and AudioTrack.getMaxVolume()
     * is positive. The prefix is therefore 11 chars from index 0 and the separator 8 chars from
     * index 11, provided getPressedStateDuration() is under 65536.
     */
    override fun toString(): String {
        val prefixSalt = View.MeasureSpec.getMode(0).toChar()
        val prefixLength = 11 - Color.blue(0)
        val prefixStart = ViewConfiguration.getPressedStateDuration() shr 16
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(prefixSalt, prefixLength, prefixStart, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val currentName = name
        val separatorSalt = Color.red(0).toChar()
        val separatorLength = View.MeasureSpec.getMode(0) + 8
        val maxVolume = AudioTrack.getMaxVolume()
        val separatorStart = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 10
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorSalt, separatorLength, separatorStart, separatorOut)
        // The result is the prefix, the name, the separator, the map's own toString, and a closing
        // parenthesis.
        val text = prefix + currentName + (separatorOut[0] as String).intern() + attributes + ")"
        val step = accessParity + 15
        accessCounter = step % 128
        val parity = step % 2
        return text
    }
}
