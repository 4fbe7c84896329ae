/*
 * Wraps a nullable Long id and overrides toString and toMap so their text comes from decodeString
 * rather than from literals. decodeString runs a 16-round block loop over packed 32-bit words and
 * fetches helper methods through ClassResolver reflection. Each Method is cached in
 * ClassResolver.methodCache under a fixed integer key, so each lookup happens once. The names for
 * those lookups come from unpackKey, which reads running sums out of encodedBytes, so both
 * companion arrays must be filled before any decode runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Equality and hashing come only from id; the generated toString is replaced below.
 */
data class IdHolder(val id: Long?)
{
    companion object {
        /**
         * unpackKey reads this as a stream of byte deltas, and index 1 seeds the name lookups.
         */
        private val encodedBytes: ByteArray? = byteArrayOf()
        /**
         * Source of the round keys; each entry passes through a reflected int-to-int method before
         * use.
         */
        private val cipherKeys: IntArray? = intArrayOf()

        // Decrypts the packed character pairs in data with a 16-round Feistel cipher
        private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
            val state = CipherState()
            val block = CharArray(4)
            // Two chars per input int, since each int holds two 16-bit halves.
            val chars = CharArray(data.size * 2)
            var keys = cipherKeys
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (i in keys.indices) {
                    transformed[i] = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[556071934]
                        // The cache means the class and name are resolved only on the first
                        // lookup, then reused for every key.
                        if (method == null) {
                            val cls = ClassResolver.resolve(
                                KeyEvent.keyCodeFromString("") + 1995,
                                ImageFormat.getBitsPerPixel(0) + 28,
                                (51863 - KeyEvent.keyCodeFromString("")).toChar()
                            ) as Class<*>
                            val b = encodedBytes!![1]
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackKey(b1.toInt(), b1.toInt(), b.toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, keys[i]) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps failures in InvocationTargetException; rethrowing the
                        // cause gives callers the exception the target method raised.
                        throw e.cause ?: e
                    }
                }
                keys = transformed
            }
            // keyCount comes from this array's size, while the values copied into roundKeys come
            // from the second pass below. roundKeys needs at least 18 entries because the rounds
            // use indices 0 to 15 and the output step uses 16 and 17.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            var sourceKeys = cipherKeys
            if (sourceKeys != null) {
                val transformed = IntArray(sourceKeys.size)
                for (i in sourceKeys.indices) {
                    transformed[i] = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[556071934]
                        if (method == null) {
                            val cls = ClassResolver.resolve(
                                TextUtils.getCapsMode("", 0, 0) + 1995,
                                Gravity.getAbsoluteGravity(0, 0) + 27,
                                (-16725353 - Color.rgb(0, 0, 0)).toChar()
                            ) as Class<*>
                            val b = encodedBytes!![1]
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackKey(b1.toInt(), b1.toInt(), b.toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, sourceKeys[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                sourceKeys = transformed
            }
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
            state.index = 0
            // Each pass reads words index and index+1 and writes chars 2*index to 2*index+3, so
            // the output stays contiguous when index advances by two.
            while (state.index < data.size) {
                val index = state.index
                val word = data[index]
                // Splitting a word into chars: for 0x00410042, shr 16 gives 0x0041 and toChar
                // keeps the low 0x0042; the sum below rebuilds the same word.
                val high = (word shr 16).toChar()
                block[0] = high
                val low = word.toChar()
                block[1] = low
                val nextHigh = (data[index + 1] shr 16).toChar()
                block[2] = nextHigh
                val nextLow = data[index + 1].toChar()
                block[3] = nextLow
                state.left = (high.code shl 16) + low.code
                state.right = (nextHigh.code shl 16) + nextLow.code
                CipherState.prepareKeys(roundKeys)
                // Each round XORs the left half with its round key and mixes it. The mixed value
                // and state go to a reflected method whose result becomes the new right half,
                // while the old right half moves left.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.round(state.left)
                    val next = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val cls = ClassResolver.resolve(
                                2105 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                39 - Gravity.getAbsoluteGravity(0, 0),
                                TextUtils.getTrimmedLength("").toChar()
                            ) as Class<*>
                            val b = (encodedBytes!![1] - 1).toByte()
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            unpackKey(b.toInt(), b1.toInt(), b1.toShort(), name)
                            method = cls.getMethod(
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
                val left = state.left
                val right = state.right
                // Crossing left into outRight and right into outLeft undoes the swap made by the
                // last round, then keys 16 and 17 are XORed into the halves.
                val outRight = left xor roundKeys[16]
                state.right = outRight
                val outLeft = right xor roundKeys[17]
                state.left = outLeft
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                CipherState.prepareKeys(roundKeys)
                val position = state.index
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                try {
                    val cache = ClassResolver.methodCache
                    // Invoked once per block after the output chars are stored, again through a
                    // cached reflected method.
                    var method = cache[-686089221]
                    if (method == null) {
                        method = (ClassResolver.resolve(
                            TextUtils.getCapsMode("", 0, 0) + 58,
                            TextUtils.indexOf("", '0') + 47,
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 12587).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars become the result, so length must not exceed data.size *
            // 2.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflection member name from the running sums of encodedBytes
        private fun unpackKey(first: Int, second: Int, seed: Short, out: Array<Any?>) {
            // Worked example: first = -3 gives length 7, and second = -3 starts keyPos at 15, so
            // after the pre-increment the first added byte is encodedBytes[16].
            val length = 1 - first * 2
            var keyPos = 3 - second * 4
            val key = encodedBytes
            // The first output byte is seed + 107, plus keyPos when encodedBytes is null, cut to
            // its low 8 bits by toByte.
            var current = seed + 107
            val arr = ByteArray(length)
            val last = length - 1
            var i = 0
            if (key == null) {
                current = keyPos + current
            }
            while (true) {
                keyPos++
                arr[i] = current.toByte()
                if (i == last) {
                    // ISO-8859-1 maps each byte to one char, so the name has exactly length chars.
                    out[0] = String(arr, Charsets.ISO_8859_1)
                    return
                }
                i++
                current += key!![keyPos]
            }
        }
    }

    override fun toString(): String {
        val data = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        decodeString(data, 15 - (ViewConfiguration.getPressedStateDuration() shr 16), out)
        // The decoded prefix is interned, then the id (or null) and a closing parenthesis are
        // appended.
        return (out[0] as String).intern() + id + ")"
    }

    fun toMap(): Map<String, Any?> {
        val data = intArrayOf()
        val length = 6 - ExpandableListView.getPackedPositionGroup(0L)
        val out = arrayOfNulls<Any>(1)
        decodeString(data, length, out)
        // A single-entry map whose key is the decoded string; a null id is kept as a null value.
        return mapOf((out[0] as String).intern() to id)
    }
}
