/*
 * Produces string constants at run time by decrypting packed int arrays instead of storing them as
 * literals. The companion initializer loads key bytes and key ints, resets four counters, then
 * decodes three strings into the deprecated fields; select decodes further strings and picks one
 * from three flags. Each decode turns every key int through a reflectively found static method,
 * then runs two data ints at a time as one 64-bit block through 16 rounds, calling other
 * reflective methods with a shared BlockState. decodeName rebuilds the reflected method names from
 * keyBytes, so initKeyBytes and initKeyInts must run before any decode.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method

class EncryptedStrings {
    companion object {
        /**
         * Byte deltas that decodeName adds up to rebuild method names; replaced by initKeyBytes.
         */
        private var keyBytes: ByteArray? = null
        private var keyByteCount = 0
        /**
         * Raw round keys; decode converts each one through a reflective int-to-int method, and the
         * block loop indexes entries 0 through 17, so at least 18 are needed.
         */
        private var keyInts: IntArray? = null
        /**
         * Each write to decodeState or decodeStep is the other counter plus a constant, reduced
         * mod 128, so both stay within 0..127.
         */
        private var decodeState = 0
        private var decodeStep = 0
        /**
         * Same mod-128 scheme as the decode counters, advanced from the initializer and select.
         */
        private var selectState = 0
        private var selectStep = 0

        /**
         * Assigned once in the companion initializer from the first decode and interned, so equal
         * strings share one instance.
         */
        @Deprecated("")
        lateinit var firstValue: String

        @Deprecated("")
        lateinit var secondValue: String

        @Deprecated("")
        lateinit var thirdValue: String

        /**
         * Key bytes come first and key ints after the counter reset; decode reads keyInts, and its
         * reflective lookups call decodeName, which reads keyBytes.
         */
        init {
            initKeyBytes()
            decodeState = 0
            decodeStep = 1
            selectState = 0
            selectStep = 1
            initKeyInts()
            val data = intArrayOf()
            // TextUtils.indexOf finds no '0' in an empty string and returns -1, so the requested
            // length here is 5 characters.
            val length = 4 - TextUtils.indexOf("", '0', 0)
            val out = arrayOfNulls<Any>(1)
            decode(data, length, out)
            firstValue = (out[0] as String).intern()
            val data1 = intArrayOf()
            val length1 = KeyEvent.getDeadChar(0, 0) + 9
            val out1 = arrayOfNulls<Any>(1)
            decode(data1, length1, out1)
            secondValue = (out1[0] as String).intern()
            val data2 = intArrayOf()
            val length2 = ExpandableListView.getPackedPositionChild(0L) + 7
            val out2 = arrayOfNulls<Any>(1)
            decode(data2, length2, out2)
            thirdValue = (out2[0] as String).intern()
            // Only selectStep is stored from this update; the parity value is computed and left as
            // is.
            val next = selectState + 41
            selectStep = next % 128
            val parity = next % 2
        }

        // Decodes packed ints into a string of the given length with an 18-key, 16-round block cipher.
        private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
            // One BlockState carries index, left and right through the whole call and is handed to
            // the reflective round and block methods.
            val state = BlockState()
            val block = CharArray(4)
            // Two chars per data int: each int contributes its high and low 16 bits.
            val chars = CharArray(data.size * 2)
            // The converted copy of keys only supplies the count below; the round keys themselves
            // come from a second conversion of keyInts.
            var keys = keyInts
            if (keys != null) {
                val next = decodeStep + 73
                decodeState = next % 128
                val parity = next % 2
                val count = keys.size
                val converted = IntArray(count)
                for (index in 0 until count) {
                    val step = decodeStep + 49
                    decodeState = step % 128
                    val stepParity = step % 2
                    val key = keys[index]
                    // The lookup result is cached under a fixed int id in ReflectionCache.methods,
                    // so the class load and name decoding happen only on the first key of the
                    // first call.
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methods
                        var method = cache.get(556071934)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 1995,
                                TextUtils.indexOf("", '0') + 28,
                                (51863 - KeyEvent.keyCodeFromString("")).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(556071934, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps the exception thrown inside the invoked method, such as the
                        // cause of an InvocationTargetException, so callers see the original
                        // error.
                        throw e.cause ?: e
                    }
                    converted[index] = value
                }
                keys = converted
            }
            val count = keys!!.size
            val roundKeys = IntArray(count)
            var sourceKeys = keyInts
            if (sourceKeys != null) {
                val sourceCount = sourceKeys.size
                val converted = IntArray(sourceCount)
                val next = decodeState + 3
                decodeStep = next % 128
                val parity = next % 2
                for (index in 0 until sourceCount) {
                    val step = decodeStep + 83
                    decodeState = step % 128
                    val stepParity = step % 2
                    val key = sourceKeys[index]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methods
                        var method = cache.get(556071934)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Process.getGidForName("") + 1996,
                                27 - KeyEvent.getDeadChar(0, 0),
                                (51863 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(556071934, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[index] = value
                }
                sourceKeys = converted
            }
            // Both arrays have keyInts.size entries, so the whole converted key set is copied.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, count)
            state.index = 0
            // The loop exits only when state.index reaches data.size; in this method index is set
            // only here, so advancing it is left to the calls that receive state.
            while (true) {
                var position = state.index
                if (position >= data.size) {
                    // length must be at most chars.size, that is twice data.size, or the String
                    // constructor throws.
                    out[0] = String(chars, 0, length)
                    return
                }
                // A block needs data[position] and data[position + 1]; for example word 0x00410042
                // gives c0 = 0x41 and c1 = 0x42.
                val word = data[position]
                val c0 = (word shr 16).toChar()
                block[0] = c0
                val c1 = word.toChar()
                block[1] = c1
                val c2 = (data[position + 1] shr 16).toChar()
                block[2] = c2
                position++
                val c3 = data[position].toChar()
                block[3] = c3
                // Since c1 holds only 16 bits, this rebuilds data[position] exactly as the block's
                // left half.
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // The same call runs again once the output words are formed, so it brackets the 16
                // rounds of every block.
                BlockState.reverseKeys(roundKeys)
                // Each round XORs left with its key, passes the mixed value and the state to a
                // reflective method, then shifts left to right and stores the result as the new
                // right half.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.roundFunction(state.left)
                    val result = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        val cache = ReflectionCache.methods
                        var method = cache.get(1314769320)
                        if (method == null) {
                            val first = View.resolveSizeAndState(0, 0, 0) + 2105
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                first,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 39,
                                View.resolveSizeAndState(0, 0, 0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), minusOne.toInt(), (-minusOne).toByte().toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(1314769320, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                }
                val left = state.left
                val right = state.right
                // Final whitening with keys 16 and 17 also crosses the halves, undoing the swap
                // made by the last round.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr keeps the high half free of sign bits, and toChar on the plain int keeps
                // only the low 16 bits.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.reverseKeys(roundKeys)
                val offset = state.index
                // Chars land at offset index * 2, so consecutive blocks fill consecutive groups of
                // four only if index grows by two per block.
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                // Called after each block's chars are stored, with only the shared state; its
                // Method is cached under its own id.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache.get(-686089221)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            58 - TextUtils.getCapsMode("", 0, 0),
                            TextUtils.indexOf("", '0', 0, 0) + 47,
                            (AndroidCharacter.getMirror('0').code + 12539).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(-686089221, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = decodeState + 87
                decodeStep = step % 128
                val parity = step % 2
            }
        }

        @JvmStatic
        internal fun initKeyInts() {
            // decode reads keyInts on every call, so replacing this array changes all later
            // decodes.
            keyInts = intArrayOf()
        }

        @JvmStatic
        fun select(first: Boolean, second: Boolean, third: Boolean): String {
            val data = intArrayOf()
            val length = TextUtils.getOffsetAfter("", 0) + 6
            val out = arrayOfNulls<Any>(1)
            decode(data, length, out)
            var result = (out[0] as String).intern()
            if (!second && !first) {
                if (third) {
                    val data1 = intArrayOf()
                    val length1 = 5 - Drawable.resolveOpacity(0, 0)
                    val out1 = arrayOfNulls<Any>(1)
                    decode(data1, length1, out1)
                    result = (out1[0] as String).intern()
                }
            } else {
                val data1 = intArrayOf()
                // Linux process ids stay below 2^22, so the shift gives 0 and the length is 9.
                val length1 = (Process.myPid() shr 22) + 9
                val out1 = arrayOfNulls<Any>(1)
                decode(data1, length1, out1)
                result = (out1[0] as String).intern()
                val next = selectStep + 67
                selectState = next % 128
                val parity = next % 2
            }
            val next = selectStep + 41
            selectState = next % 128
            val parity = next % 2
            return result
        }

        // Rebuilds a method name from keyBytes, starting at the given offset.
        private fun decodeName(size: Int, start: Int, base: Int, out: Array<Any?>) {
            // Writes count = size * 2 + 1 bytes: the first is 108 - base, and each later one adds
            // keyBytes at the next position, starting at start + 5. With size 1, start 0 and base
            // 100, the bytes are 8, 8 + keyBytes[5], then that plus keyBytes[6].
            var position = start + 4
            val count = size * 2 + 1
            val source = keyBytes
            var value = 108 - base
            val result = ByteArray(count)
            var written: Int
            // With no key bytes the first value becomes count + position; only a single-byte
            // result (size 0) returns before source is dereferenced.
            if (source == null) {
                value = count + position
                written = 0
            } else {
                written = 0
            }
            while (true) {
                position++
                val next = written + 1
                result[written] = value.toByte()
                if (next == count) {
                    // This String constructor sets each char's high byte to 0, so byte values map
                    // to chars 0 to 255, with negative bytes giving 128 to 255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += source!![position]
                written = next
            }
        }

        @JvmStatic
        internal fun initKeyBytes() {
            // keyByteCount is set to 254 together with the new byte array.
            keyBytes = byteArrayOf()
            keyByteCount = 254
        }
    }
}
