/*
 * Supplies a Double by decoding a name and asking the LookupStore for it, returning null when the
 * store has no entry. The companion's decode routine reaches its key conversion, round step and
 * block advance as static methods found by reflection through DynamicLoader. Those methods are
 * cached in methodCache under fixed ids, and methodName builds their names from nameBytes. All of
 * this state sits in the companion object, so every instance shares it and concurrent calls write
 * the same counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class ReflectiveValueSource(private val store: LookupStore) : DoubleValueSource {
    /**
     * Both branches decode a name, intern it and convert the store's result to Double; they differ
     * only in the length passed, which is derived from the process id. With callSeed at 0, next is
     * 73 and callState becomes 73; 73 is odd, so the second branch runs.
     */
    override fun value(): Double? {
        val next = callSeed + 73
        callState = next % 128
        if (next % 2 == 0) {
            val out = arrayOfNulls<Any>(1)
            // decode returns nothing, so the string comes back through this one-slot array; out[0]
            // must hold a String for the cast.
            decode(intArrayOf(), 65 ushr (Process.myPid() shl 2), out)
            val number = store.lookup((out[0] as String).intern())
            if (number != null) {
                return number.toDouble()
            }
        } else {
            val out = arrayOfNulls<Any>(1)
            decode(intArrayOf(), (Process.myPid() shr 22) + 17, out)
            val number = store.lookup((out[0] as String).intern())
            if (number != null) {
                return number.toDouble()
            }
        }
        val step = callSeed + 37
        callState = step % 128
        return null
    }

    private companion object {
        /**
         * Step values that methodName adds, one for each byte after the first; a call with count 0
         * never reads them.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed: Int = 247
        private var cipherCounter: Int = 0
        private var keyCounter: Int = 1
        private var callSeed: Int = 0
        private var callState: Int = 1
        /**
         * Key words, passed through the reflective int-to-int method before use. After conversion
         * the rounds read words 0 to 15 and the final step reads 16 and 17, so at least 18 are
         * needed.
         */
        private var cipherKey: IntArray? = intArrayOf()

        // Decodes a protected string: the key words pass through cached reflective calls,
        // then each pair of data words runs 16 Feistel rounds.
        private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
            // state carries the two halves and the block index across the reflective calls, which
            // receive it as an argument.
            val state = BlockCipherState()
            val block = CharArray(4)
            // Each data word yields two chars, so chars can hold the whole decoded text; the final
            // String keeps only its first length chars.
            val chars = CharArray(data.size * 2)
            var key = cipherKey
            if (key != null) {
                var counter = keyCounter + 77
                cipherCounter = counter % 128
                counter = cipherCounter
                val size = key.size
                val converted = IntArray(size)
                counter += 43
                keyCounter = counter % 128
                // Every word goes through the same static method. Once that method is resolved and
                // stored under its cache id, later words and later calls skip the class load and
                // the name lookup.
                for (index in 0 until size) {
                    cipherCounter = (keyCounter + 33) % 128
                    val word = key[index]
                    val result: Int
                    try {
                        val args = arrayOf<Any?>(word)
                        val cache = DynamicLoader.methodCache
                        var method = cache[556071934]
                        if (method == null) {
                            val type = DynamicLoader.loadClass(
                                1995 - TextUtils.indexOf("", ""),
                                Color.argb(0, 0, 0, 0) + 27,
                                (51863 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // methodName with count 0 yields a one-byte name, so this lookup uses
                            // a single-character method name.
                            methodName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        result = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[index] = result
                }
                key = converted
            }
            // keySize comes from the first converted key; the copy below takes that many words
            // from the second conversion.
            val keySize = key!!.size
            val keyCopy = IntArray(keySize)
            var original = cipherKey
            if (original != null) {
                val next = cipherCounter + 67
                keyCounter = next % 128
                val size = original.size
                val converted = IntArray(size)
                var index = if (next % 2 == 0) 1 else 0
                while (index < size) {
                    val step = cipherCounter + 85
                    keyCounter = step % 128
                    if (step % 2 == 0) {
                        val word = original[index]
                        val result: Int
                        try {
                            val args = arrayOf<Any?>(word)
                            val cache = DynamicLoader.methodCache
                            var method = cache[556071934]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val type = DynamicLoader.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1995,
                                    75 - AndroidCharacter.getMirror('0').code,
                                    (51863 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                methodName(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[556071934] = method
                            }
                            result = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = result
                        index /= 0
                    } else {
                        val word = original[index]
                        val result: Int
                        try {
                            val args = arrayOf<Any?>(word)
                            val cache = DynamicLoader.methodCache
                            var method = cache[556071934]
                            if (method == null) {
                                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                                val uptime = SystemClock.uptimeMillis()
                                val type = DynamicLoader.loadClass(
                                    (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1995,
                                    28 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                    (-16725353 - Color.rgb(0, 0, 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                methodName(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[556071934] = method
                            }
                            result = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = result
                        index++
                    }
                }
                original = converted
            }
            // keyCopy is the working key for the blocks below; only this copy is handed to
            // flipKeys and read by the rounds, never cipherKey itself.
            System.arraycopy(original, 0, keyCopy, 0, keySize)
            state.index = 0
            // The loop body never changes state.index itself, so the loop ends only when the
            // reflective call at the end of a block moves it to data.size or beyond.
            while (state.index < data.size) {
                var position = state.index
                cipherCounter = (keyCounter + 111) % 128
                // Each block reads data[position] and data[position + 1], so every index the loop
                // visits needs a following word.
                val word = data[position]
                val first = (word shr 16).toChar()
                block[0] = first
                val second = word.toChar()
                block[1] = second
                val third = (data[position + 1] shr 16).toChar()
                block[2] = third
                position++
                val fourth = data[position].toChar()
                block[3] = fourth
                // Each half joins two chars back into one 32-bit word: chars 0x1234 and 0x5678
                // give 0x12345678.
                state.left = (first.code shl 16) + second.code
                state.right = (third.code shl 16) + fourth.code
                BlockCipherState.flipKeys(keyCopy)
                // Each round XORs the left half with the next key word and mixes it with
                // roundFunction. The reflective call combines that value with state to give the
                // new right half, while the old right half becomes left.
                for (round in 0 until 16) {
                    state.left = state.left xor keyCopy[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val result: Int
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        val cache = DynamicLoader.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val type = DynamicLoader.loadClass(
                                2105 - (Process.myPid() shr 22),
                                39 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                Color.red(0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(0, 1, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1314769320] = method
                        }
                        result = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                }
                val left = state.left
                val right = state.right
                // After 16 rounds the halves swap, and each takes a final XOR with one of the last
                // two key words, 16 and 17.
                val newRight = left xor keyCopy[16]
                state.right = newRight
                val newLeft = right xor keyCopy[17]
                state.left = newLeft
                // The halves split back into four chars, high 16 bits first, which reverses the
                // join above.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.flipKeys(keyCopy)
                val offset = state.index
                // Writing at offset * 2 places four chars per block. If state.index advances by 2
                // per block, index 0 fills chars 0 to 3 and index 2 fills chars 4 to 7 with no
                // gaps.
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                try {
                    // This call receives only state and is the one point where state.index can
                    // move on to the next block.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = DynamicLoader.methodCache
                    var method = cache[-686089221]
                    if (method == null) {
                        method = (DynamicLoader.loadClass(
                            58 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            46 - Color.alpha(0),
                            (Color.argb(0, 0, 0, 0) + 12587).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length may be shorter than chars, which drops the trailing chars of the last block.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflective method name from nameBytes.
        private fun methodName(count: Short, offset: Short, start: Int, out: Array<Any?>) {
            // Each byte is a running sum that starts at 108 - offset and adds the steps read so
            // far, truncated to a byte.
            var value = 108 - offset
            val source = nameBytes
            // count 0 gives size 1 and last 0, so the loop writes one byte and returns without
            // reading nameBytes; count 1 gives 4 bytes built from three steps.
            val size = count * 3 + 1
            var index = 4 - start * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            if (source == null) {
                val step = index
                position = 0
                index++
                value += step
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to one char with the same unsigned value, so the
                    // name has exactly size chars.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                val next = source!![index]
                index++
                value += next
            }
        }
    }
}
