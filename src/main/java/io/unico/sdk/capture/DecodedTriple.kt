/*
 * Defines a three-string value type whose equality and hashing cover all three strings, and whose
 * toString builds a labelled text from labels produced at runtime instead of stored literals. Each
 * label comes from decryptString, which first runs every keyTable entry through a reflected static
 * method. It then pushes each pair of 32-bit words through sixteen Feistel rounds plus a final key
 * XOR, and writes the resulting characters out. One round step and the block advance are also
 * resolved by reflection. Reflected methods are stored in ReflectionSupport.methodCache under
 * fixed integer keys, and their names come from buildMethodName, which sums byte deltas from
 * nameBytes.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Passes value up to ValueHolder and adds two more strings that take part in equality, hashing and
 * the text form.
 */
class DecodedTriple(
    override val value: String,
    val secondValue: String,
    val thirdValue: String
) : ValueHolder(value) {

    /**
     * Any object that is not a DecodedTriple is unequal, and ValueHolder's own equality is never
     * called; otherwise all three strings must match pairwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DecodedTriple) return false
        return value == other.value &&
            secondValue == other.secondValue &&
            thirdValue == other.thirdValue
    }

    /**
     * Combines the three hashes in the order equals compares them, so equal triples hash alike;
     * hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026, and larger values wrap silently in Int
     * arithmetic.
     */
    override fun hashCode(): Int =
        (value.hashCode() * 31 + secondValue.hashCode()) * 31 + thirdValue.hashCode()

    override fun toString(): String {
        // The requested label length is 20 plus the sign of the scroll friction, so a positive
        // friction asks for 21 characters.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(
            intArrayOf(),
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 20,
            prefixOut
        )
        // Interning lets repeated toString calls share one String instance per label text, though
        // each call still runs the full decode.
        val prefix = (prefixOut[0] as String).intern()

        val minVolume = AudioTrack.getMinVolume()
        val secondLabelOut = arrayOfNulls<Any>(1)
        decryptString(
            intArrayOf(),
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 11,
            secondLabelOut
        )
        val secondLabel = (secondLabelOut[0] as String).intern()

        val thirdLabelOut = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), 28 - TextUtils.getOffsetAfter("", 0), thirdLabelOut)
        val thirdLabel = (thirdLabelOut[0] as String).intern()

        // The labels are the only separators, and a closing parenthesis always ends the text.
        return prefix + value + secondLabel + secondValue + thirdLabel + thirdValue + ")"
    }

    companion object {

        /**
         * Byte deltas that buildMethodName adds up into method names; they are read only when a
         * name needs more than one byte.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Raw key words; decryptString passes each entry through a reflected method on every call
         * and keeps the results in new arrays, so this table is not written.
         */
        private val keyTable: IntArray? = intArrayOf()

        /**
         * Decrypts a string packed as 32-bit words with a 16-round Feistel cipher whose
         * key schedule and round steps are resolved through reflection.
         */
        @JvmStatic
        private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
            // state carries both halves and the block index between this loop and the reflected
            // round and advance methods, which receive it as arguments.
            val state = BlockCipherState()
            val block = CharArray(4)
            // Two chars per input word, because each 32-bit word splits into a high and a low
            // 16-bit half.
            val chars = CharArray(data.size * 2)

            // This first decoding pass only supplies keyCount; the round keys are copied from the
            // second pass below.
            var keys = keyTable
            if (keys != null) {
                val decodedKeys = IntArray(keys.size)
                for (i in keys.indices) {
                    val decoded = try {
                        val cache = ReflectionSupport.methodCache
                        // The same cache key is used by both key passes, so whichever one finds
                        // the cache empty does the class load and getMethod, and the other reuses
                        // the stored method.
                        var method = cache[556071934]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ReflectionSupport.loadClass(
                                1995 - View.combineMeasuredStates(0, 0),
                                26 - TextUtils.indexOf("", '0'),
                                ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 51862).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(0, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, keys[i]) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause hands the caller the
                        // target's own exception.
                        throw e.cause ?: e
                    }
                    decodedKeys[i] = decoded
                }
                keys = decodedKeys
            }

            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            var sourceKeys = keyTable
            if (sourceKeys != null) {
                val decodedKeys = IntArray(sourceKeys.size)
                for (i in sourceKeys.indices) {
                    val decoded = try {
                        val cache = ReflectionSupport.methodCache
                        var method = cache[556071934]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionSupport.loadClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1994,
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 26,
                                (51862 - TextUtils.indexOf("", '0', 0)).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(0, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, sourceKeys[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedKeys[i] = decoded
                }
                sourceKeys = decodedKeys
            }
            // Copies keyCount decoded keys into roundKeys; the rounds and final step read indices
            // 0 through 17, so the table needs at least 18 entries.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)

            state.index = 0
            while (state.index < data.size) {
                var index = state.index
                val word = data[index]
                // Each block consumes data[index] and data[index+1]: the high and low halves of
                // the first word fill block[0] and block[1], and those of the second fill block[2]
                // and block[3].
                val c0 = (word shr 16).toChar()
                block[0] = c0
                val c1 = word.toChar()
                block[1] = c1
                val c2 = (data[index + 1] shr 16).toChar()
                block[2] = c2
                index++
                val c3 = data[index].toChar()
                block[3] = c3
                // Reassembling the halves restores the words, so a word of 0x00410042 gives c0
                // 0x41, c1 0x42 and left 0x00410042.
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // mixKeys runs once before the rounds and once after each block, so any change it
                // makes to roundKeys is seen by the next block.
                BlockCipherState.mixKeys(roundKeys)

                // Each round XORs the left half with that round's key, passes it through
                // roundFunction and the reflected step, then moves the old right half to the left
                // and puts the step's result on the right.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val roundResult = try {
                        val cache = ReflectionSupport.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionSupport.loadClass(
                                2105 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                TextUtils.lastIndexOf("", '0') + 40,
                                (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(0, 0, 1, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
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
                    state.right = roundResult
                }

                val left = state.left
                val right = state.right
                // The last swap is undone here: the final left half XORed with key 16 becomes the
                // right half, and the final right half XORed with key 17 becomes the left.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.mixKeys(roundKeys)

                val position = state.index
                // Each block fills four chars starting at twice its word index, so the block at
                // words n and n+1 lands at chars[2n] through chars[2n+3].
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]

                // Advances the block position held in the state
                try {
                    // The while loop ends only because this call moves state.index, since nothing
                    // else in the loop body writes it.
                    val cache = ReflectionSupport.methodCache
                    var method = cache[-686089221]
                    if (method == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        method = (ReflectionSupport.loadClass(
                            58 - KeyEvent.normalizeMetaState(0),
                            46 - (KeyEvent.getMaxKeyCode() shr 16),
                            (12588 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length sets how many decoded chars are kept, counted from the first.
            out[0] = String(chars, 0, length)
        }

        /**
         * Rebuilds a reflected method name from the running sums over [nameBytes].
         */
        @JvmStatic
        private fun buildMethodName(start: Byte, count: Short, shift: Byte, out: Array<Any?>) {
            val source = nameBytes
            // Starts from 108 minus shift and adds one delta per further byte, so each output byte
            // equals the start plus all deltas read so far, beginning at index start*2+4.
            var current = 108 - shift
            // Four bytes per count plus one; every call here passes count 0, so each name is a
            // single byte equal to 108 - shift and nameBytes is never read.
            val size = count * 4 + 1
            var sourceIndex = start * 2 + 4
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // Without nameBytes the first byte becomes sourceIndex + last instead of 108 - shift.
            if (source == null) {
                current = sourceIndex + last
                sourceIndex++
            }
            while (true) {
                // toByte keeps the low eight bits, so running sums past 127 wrap into negative
                // bytes.
                result[index] = current.toByte()
                val next = index + 1
                // The end check comes before the next delta is read, so a name of size bytes reads
                // only size - 1 deltas.
                if (index == last) {
                    // Same as the String(byte[], hibyte = 0) constructor
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Deltas are signed bytes, so a negative entry lowers the running value.
                val delta = source!![sourceIndex]
                sourceIndex++
                index = next
                current += delta
            }
        }
    }
}
