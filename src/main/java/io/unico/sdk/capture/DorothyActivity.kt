/*
 * Wraps a single string value whose equality and hash follow that value, and whose toString
 * prefixes it with text from a private decoder and appends a closing parenthesis. The decoder
 * reads pairs of 32-bit words, runs each pair through 16 key-mixing rounds and two final key
 * whitenings, and writes four 16-bit chars per pair into a buffer cut to a requested length. Its
 * round keys come from keyTable after each entry is mapped through a method found by reflection,
 * and buildLookupName forms the member names for those lookups from lookupBytes. Found methods are
 * stored in DynamicLoader.methodCache under fixed integer keys and reused on later calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class DorothyActivity(private val value: String) {

    override fun toString(): String {
        val encoded = intArrayOf()
        // Number of chars kept from the decoder's buffer when the prefix string is built.
        val length = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 6
        val out = arrayOfNulls<Any>(1)
        decodeString(encoded, length, out)
        // Interning lets repeated calls share one String instance for the decoded prefix.
        return (out[0] as String).intern() + value + ")"
    }

    /**
     * Returns the raw value without the decoded prefix or trailing parenthesis that toString adds.
     */
    fun displayHint(): String {
        return value
    }

    /** The activity's value as text (CaptureFlow); the same as [displayHint]. */
    fun toText(): String = displayHint()

    /**
     * Equality depends only on value, and hashCode below hashes the same field, so equal instances
     * always hash equally.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other !is DorothyActivity) {
            false
        } else value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    companion object {
        /**
         * Step table for buildLookupName; each byte read is added to the running character value.
         */
        private val lookupBytes: ByteArray? = byteArrayOf()

        /**
         * Only the low three bits are used, as the head argument of buildLookupName: 249 and 7
         * gives 1.
         */
        private val lookupSeed = 249

        /**
         * Raw key words; each is mapped through a reflective int-to-int call before use, and the
         * rounds index entries 0 to 17.
         */
        private val keyTable: IntArray? = intArrayOf()

        // Decodes packed 32-bit words with a 16-round Feistel cipher keyed by keyTable.
        private fun decodeString(encoded: IntArray, length: Int, out: Array<Any?>) {
            // Carries the left and right halves and the read position across rounds and reflective
            // calls.
            val state = CipherState()
            val block = CharArray(4)
            // Two chars per input word, since each 32-bit word yields a high and a low 16-bit
            // char.
            val chars = CharArray(encoded.size * 2)
            var keys = keyTable
            if (keys != null) {
                val resolved = IntArray(keys.size)
                for (k in keys.indices) {
                    resolved[k] = try {
                        val cache = DynamicLoader.methodCache
                        // Both key-resolving loops use cache key 556071934, so the second loop
                        // reuses the method the first one found.
                        var method = cache[556071934]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = DynamicLoader.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1995,
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 27,
                                (TextUtils.getOffsetBefore("", 0) + 51863).toChar()
                            ) as Class<*>
                            // With head 1 and count 0, buildLookupName gets a length of 0 * 4 + 1
                            // = 1.
                            val first = (lookupSeed and 7).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildLookupName(first.toInt(), second.toInt(), second.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, keys[k]) as Int
                    } catch (e: Throwable) {
                        // Rethrows the underlying cause so an error raised inside the invoked
                        // method surfaces instead of its reflection wrapper.
                        throw e.cause ?: e
                    }
                }
                keys = resolved
            }
            // The count of resolved keys sizes roundKeys.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            var copied = keyTable
            if (copied != null) {
                val resolved = IntArray(copied.size)
                for (k in copied.indices) {
                    resolved[k] = try {
                        val cache = DynamicLoader.methodCache
                        var method = cache[556071934]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val type = DynamicLoader.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1995,
                                Color.rgb(0, 0, 0) + 16777243,
                                (51863 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val first = (lookupSeed and 7).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildLookupName(first.toInt(), second.toInt(), second.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, copied[k]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                copied = resolved
            }
            // roundKeys is permuted in place twice per block, so each call starts from this
            // freshly resolved order.
            System.arraycopy(copied, 0, roundKeys, 0, keyCount)
            state.position = 0
            // The loop ends once position reaches encoded.size; the body never advances position
            // itself, and the last reflective call receives state.
            while (state.position < encoded.size) {
                var index = state.position
                val word = encoded[index]
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (encoded[index + 1] shr 16).toChar()
                index++
                block[3] = encoded[index].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Keys are permuted before the rounds of each block and again after them.
                CipherState.permuteKeys(roundKeys)
                // Each round xors left with roundKeys[round], passes the scrambled left to a
                // reflective call, then moves right into left and the call's result into right.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.scramble(state.left)
                    val next = try {
                        val cache = DynamicLoader.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val type = DynamicLoader.loadClass(
                                2105 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                                TextUtils.lastIndexOf("", '0', 0) + 40,
                                ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            // All-zero arguments also give buildLookupName a one-byte name.
                            val first: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildLookupName(first.toInt(), first.toInt(), first.toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1314769320] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // After the 16 rounds, the halves are swapped back and whitened with roundKeys[16]
                // and roundKeys[17].
                val left = state.left
                val right = state.right
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr keeps the high half free of sign bits, and toChar keeps the low 16 bits.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.permuteKeys(roundKeys)
                // The block for words p and p + 1 goes to chars 2p through 2p + 3, the slots those
                // two words map to at two chars per word.
                val offset = state.position
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                try {
                    val cache = DynamicLoader.methodCache
                    // This method is cached under its own key, separate from the key-resolving and
                    // round methods.
                    var method = cache[-686089221]
                    if (method == null) {
                        method = (DynamicLoader.loadClass(
                            Color.red(0) + 58,
                            46 - TextUtils.getOffsetAfter("", 0),
                            (12586 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars become the result, whatever the buffer holds beyond
            // them.
            out[0] = String(chars, 0, length)
        }

        // Builds a member name for reflective lookup from the bytes in lookupBytes.
        private fun buildLookupName(
            head: Int,
            count: Int,
            guard: Short,
            out: Array<Any?>
        ) {
            // Start index into lookupBytes, shifted by guard; guard 0 starts at index 4.
            var nameIter = 4 - guard * 2
            // One byte plus four per count; callers here pass count 0, so len is 1.
            val len = count * 4 + 1
            var firstChar = head + 107
            val source = lookupBytes
            val buf = ByteArray(len)
            var off = -1
            val last = len - 1
            // With no table, the start index and first value are shifted by the final index.
            if (source == null) {
                nameIter++
                firstChar += last
                off = -1
            }
            while (true) {
                off++
                buf[off] = firstChar.toByte()
                // Returns right after writing the final byte, so with len 1 lookupBytes is never
                // read.
                if (off == last) {
                    out[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                // Each step byte is added to the running value that becomes the next output byte.
                val step = source!![nameIter]
                nameIter++
                firstChar += step
            }
        }
    }
}
