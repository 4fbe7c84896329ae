/*
 * Holds a list of string keys that Gson fills, compares and hashes by that list, and builds its
 * toString prefix at run time. The prefix comes from decryptString, which expands a key table
 * through a reflectively loaded static method, runs each pair of input ints through sixteen
 * key-mixing rounds and writes the characters into an out array. Helper classes are loaded at run
 * time, their method names are assembled by buildKeyName from keyBytes and keySeed, and each
 * resolved Method is kept in MethodRegistry.methodCache so later calls reuse it. keyBytes and
 * keySeed are set in the companion's init block, which runs before any companion method.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class FlagListKeys internal constructor(
    @field:SerializedName("flagListKeys")
    private val flagListKeys: List<String>
) {

    /**
     * Two instances are equal when their lists hold equal elements in the same order; the identity
     * test is only a shortcut.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FlagListKeys) {
            return false
        }
        val list = other
        if (flagListKeys != list.flagListKeys) {
            return false
        }
        return true
    }

    /**
     * Delegates to the list's hash so it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return flagListKeys.hashCode()
    }

    override fun toString(): String {
        val result = arrayOfNulls<Any>(1)
        // decryptString writes its result into result[0]; the length argument is computed from a
        // platform value at call time and limits how many decoded chars are kept.
        decryptString(intArrayOf(), 33 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), result)
        // The decoded prefix is interned, so equal prefixes share one String instance, and the
        // list's own toString and a closing parenthesis follow it.
        return (result[0] as String).intern() + flagListKeys + ")"
    }

    companion object {
        /**
         * Bytes added one by one in buildKeyName to form characters; set in the init block below.
         */
        private var keyBytes: ByteArray? = null
        /**
         * Masked with 5 to pick the seed, offset and count used when building the key-mapping
         * method name.
         */
        private var keySeed: Int = 0

        init {
            keyBytes = byteArrayOf()
            keySeed = 171
        }

        /**
         * Each entry is passed through a reflectively resolved int-to-int method before use as a
         * round key; decryptString reads key[0] to key[17], so the table needs at least 18
         * entries.
         */
        private var keyTable: IntArray? = intArrayOf()

        // Builds a method name from the seed bytes; each byte becomes one Latin-1 character.
        @JvmStatic
        private fun buildKeyName(seed: Int, offset: Byte, count: Byte, out: Array<Any?>) {
            // position is incremented before each read, so the first byte taken from keyBytes is
            // at offset + 5.
            var position = offset + 4
            // The output length is 1 - 4 * count; for example count -1 gives five characters and
            // count 0 gives one.
            val size = 1 - count * 4
            val source = keyBytes
            // Each character is the seed plus 107 plus every keyBytes value read so far, truncated
            // to a byte.
            var value = seed + 107
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            if (source == null) {
                value += last
                index = -1
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                // The test comes after storing, so the last slot is filled and the method returns
                // without reading keyBytes again.
                if (index == last) {
                    // Masking with 0xff keeps negative bytes in the 128 to 255 range instead of
                    // sign-extending them.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value = source!![position] + value
            }
        }

        // Decodes the data two ints at a time with a 16-round cipher; the key table and the
        // round steps are resolved reflectively and the resulting String is stored in out[0].
        @JvmStatic
        private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
            // CipherState carries the block index and the two halves between this method and the
            // reflective round and advance calls, which receive it as arguments.
            val state = CipherState()
            val block = CharArray(4)
            // Each input int yields two chars, so chars holds the whole decoded output before it
            // is cut to length.
            val chars = CharArray(data.size * 2)

            // First pass maps every keyTable entry through the resolved method; the key length is
            // taken from this pass.
            var keys = keyTable
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (index in 0 until keys.size) {
                    val value = keys[index]
                    val result = try {
                        val cache = MethodRegistry.methodCache
                        // The Method is stored under this cache key after the first lookup; the
                        // second key pass reads the same slot and reuses it.
                        var method = cache[556071934]
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            val owner = MethodRegistry.loadClass(
                                1995 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                                26 - ImageFormat.getBitsPerPixel(0),
                                ((ViewConfiguration.getTapTimeout() shr 16) + 51863).toChar()
                            ) as Class<*>
                            // keySeed and 5 gives the seed; its negation is the offset and that
                            // offset plus one is the count passed to buildKeyName.
                            val first = (keySeed and 5).toByte()
                            val second = (-first).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildKeyName(first.toInt(), second, (second + 1).toByte(), name)
                            // The helper must be a public static method taking one int, because it
                            // is invoked with a null receiver.
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown inside the invoked method in
                        // InvocationTargetException, so rethrowing the cause surfaces the original
                        // error; failures without a cause are rethrown unchanged.
                        throw e.cause ?: e
                    }
                    transformed[index] = result
                }
                keys = transformed
            }

            val length2 = keys!!.size
            val key = IntArray(length2)
            // Second pass applies the same mapping to keyTable again, and its output becomes the
            // working key.
            var source = keyTable
            if (source != null) {
                val transformed = IntArray(source.size)
                for (index in 0 until source.size) {
                    val value = source[index]
                    val result = try {
                        val cache = MethodRegistry.methodCache
                        var method = cache[556071934]
                        if (method == null) {
                            val owner = MethodRegistry.loadClass(
                                1995 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                27 - Drawable.resolveOpacity(0, 0),
                                (51863 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val first = (keySeed and 5).toByte()
                            val second = (-first).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildKeyName(first.toInt(), second, (second + 1).toByte(), name)
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = result
                }
                source = transformed
            }
            // Copies length2 entries, which both passes produce from the same keyTable size.
            System.arraycopy(source, 0, key, 0, length2)

            // state.index is moved only by the reflective advance call at the end of each block,
            // which decides when the loop ends.
            state.index = 0
            while (state.index < data.size) {
                val position = state.index
                val word = data[position]
                val high1 = (word shr 16).toChar()
                block[0] = high1
                val low1 = word.toChar()
                block[1] = low1
                // Each block consumes data[index] and data[index + 1], so data must hold an even
                // number of ints.
                val high2 = (data[position + 1] shr 16).toChar()
                block[2] = high2
                val low2 = data[position + 1].toChar()
                block[3] = low2
                // Recombining the unsigned 16-bit halves gives back the original ints; for example
                // 0x00410042 splits into 0x0041 and 0x0042 and rebuilds as 0x00410042.
                state.left = (high1.code shl 16) + low1.code
                state.right = (high2.code shl 16) + low2.code
                // flipKey changes key in place; it runs here and again after the rounds of every
                // block, so the key state carries over from one block to the next.
                CipherState.flipKey(key)

                // Each round XORs the left half with key[round], mixes it and obtains the new
                // right half from the reflective round method, while the old right half moves
                // left.
                for (round in 0 until 16) {
                    state.left = state.left xor key[round]
                    val mixed = CipherState.mix(state.left)
                    val next = try {
                        val cache = MethodRegistry.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val owner = MethodRegistry.loadClass(
                                2105 - Color.blue(0),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 39,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildKeyName(first.toInt(), second, (second + 1).toByte(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.java,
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

                val left = state.left
                val right = state.right
                // After the rounds the halves are swapped back and XORed with key[16] and key[17].
                val newRight = left xor key[16]
                state.right = newRight
                val newLeft = right xor key[17]
                state.left = newLeft
                // ushr keeps sign bits out of the top half before conversion to char.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.flipKey(key)

                // Output starts at index * 2, matching two chars per input int, so blocks line up
                // only if the advance call moves index by two per block.
                val offset = state.index
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]

                // Advances the state to the next block.
                try {
                    val cache = MethodRegistry.methodCache
                    var method = cache[-686089221]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (MethodRegistry.loadClass(
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 59,
                            46 - View.resolveSizeAndState(0, 0, 0),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 12587).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept; length above data.size * 2 makes the String
            // constructor throw.
            out[0] = String(chars, 0, length)
        }
    }
}
