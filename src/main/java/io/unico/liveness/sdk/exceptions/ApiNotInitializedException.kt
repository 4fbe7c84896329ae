/*
 * Builds this exception's message at construction from the companion's character table and
 * reflected static helpers. The companion's init must run first: it resets stringKey, fills
 * stringTable through initStringTable, seeds stateA and stateB and sets charTable. buildMessage
 * hands a one-slot output array to decodeText, which maps table chars through helpers memoized in
 * ReflectionCache. It then rotates, reverses and key-shifts the window it copied. decodeChunk
 * builds the names of two of the three reflected methods from stringTable. Each pass of decodeText
 * rewrites stateA and stateB modulo 128.
 */
package io.unico.liveness.sdk.exceptions

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView
import io.unico.internal.DecodeCursor
import io.unico.internal.ReflectionCache
import java.lang.reflect.Method

/**
 * Each construction calls buildMessage again, so decodeText runs once per instance; intern makes
 * equal results share one String.
 */
class ApiNotInitializedException : OzException(buildMessage()) {
    companion object {
        /**
         * Read by decodeChunk only after its first output byte, so it needs an entry at each index
         * the running sum steps to.
         */
        private var stringTable: ByteArray? = null
        /**
         * Only its low three bits are read, at the second reflected lookup in decodeText, where
         * they choose decodeChunk's arguments.
         */
        private var stringKey: Int = 0

        /**
         * Source window for decodeText, which copies length chars from index start.
         */
        private var charTable: CharArray? = null

        /**
         * stateA and stateB are rewritten as counter sums modulo 128; the parity of stateA plus 89
         * picks the rotation branch in decodeText.
         */
        private var stateA: Int = 0
        private var stateB: Int = 0


        /**
         * Runs once when the class initializes, before any constructor can call buildMessage.
         */
        init {
            stringKey = 0
            initStringTable()

            stateA = 0
            stateB = 1

            charTable = charArrayOf()
        }

        /**
         * The third argument true requests the reversal step, and the String is read back from
         * slot 0.
         */
        private fun buildMessage(): String {
            val os = arrayOfNulls<Any>(1)
            decodeText(
                "",
                intArrayOf(),
                true,
                os
            )
            return (os[0] as String).intern()
        }

        // Reflective calls surface the target's own exception instead of the wrapper.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps a target's exception in InvocationTargetException, so its
                // cause is rethrown; a throwable without a cause is rethrown unchanged.
                throw e.cause ?: e
            }

        // Rebuilds a string from the character table: per-char mask, rotation, optional reversal and key shift.
        private fun decodeText(text: String?, params: IntArray, gravity: Boolean, os: Array<Any?>) {
            val entry = stateA + 1
            stateB = entry % 128
            // ISO-8859-1 gives one byte per char for codes up to 255; a byte equal to 1 selects
            // the first of the two pairwise helpers.
            val plainBytes = text?.toByteArray(Charsets.ISO_8859_1)
            val cursor = DecodeCursor()
            // params needs at least four entries: window start, window length, key subtracted per
            // char and rotation step.
            val start = params[0]
            val length = params[1]
            val key = params[2]
            val step = params[3]
            var table: CharArray? = charTable
            // Mapped chars go into a fresh array, so charTable itself stays unchanged.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (ix in 0 until size) {
                    val c = table[ix]
                    decoded[ix] = unwrapping {
                        // The lookup runs only while the cache slot for this id is empty; later
                        // calls skip loadClass and getMethod.
                        var method = ReflectionCache.methods[-1987163650]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0, 0) + 517,
                                (View.getDefaultSize(0, 0) + 52027).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 57
                            ) as Class<*>
                            val b: Byte = 2
                            val b1 = (b - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(b, b1, (b1 - 1).toByte(), nameOut)
                            // invoke is given a null receiver, so the looked-up method has to be
                            // static and take one int.
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-1987163650] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    }
                }
                val tick = stateB + 111
                stateA = tick % 128
                table = decoded
            }
            var chars = CharArray(length)
            // start must be non-negative and start plus length must lie within the table, or
            // arraycopy throws.
            System.arraycopy(table, start, chars, 0, length)
            // Each output char comes from the current char and the previous output char, with prev
            // starting at char 0, so a result depends on every earlier position.
            if (plainBytes != null) {
                val cipherChars = CharArray(length)
                cursor.position = 0
                var prev: Char = 0.toChar()
                while (true) {
                    val position = cursor.position
                    // Inside this loop cursor.position changes only through the reflected call
                    // with the cursor as both arguments, so that call must advance it for the loop
                    // to end.
                    if (position >= length) {
                        chars = cipherChars
                        break
                    }
                    val tick = stateA + 95
                    stateB = tick % 128

                    val current = chars[position]
                    if (plainBytes[position].toInt() == 1) {
                        cipherChars[position] = unwrapping {
                            var method = ReflectionCache.methods[231230279]
                            if (method == null) {
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val type = ReflectionCache.loadClass(
                                    if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1,
                                    (10906 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                    31 - TextUtils.lastIndexOf("", '0', 0)
                                ) as Class<*>
                                method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[231230279] = method
                            }
                            (method as Method).invoke(null, current.code, prev.code) as Char
                        }
                    } else {
                        cipherChars[position] = unwrapping {
                            var method = ReflectionCache.methods[655644158]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    -16776734 - Color.rgb(0, 0, 0),
                                    (TextUtils.lastIndexOf("", '0') + 5577).toChar(),
                                    View.MeasureSpec.getMode(0) + 35
                                ) as Class<*>
                                // With stringKey 209 the low three bits are 1, so b is 1 and b1 is
                                // 0.
                                val b = (stringKey and 7).toByte()
                                val b1 = (b - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChunk(b, b1, (b1 - 1).toByte(), nameOut)
                                method = type.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methods[655644158] = method
                            }
                            (method as Method).invoke(null, current.code, prev.code) as Char
                        }
                    }
                    // Read before the cursor is advanced, so prev holds the char just written.
                    prev = cipherChars[cursor.position]
                    unwrapping {
                        var method = ReflectionCache.methods[1933805122]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 2154,
                                TextUtils.getCapsMode("", 0, 0).toChar(),
                                40 - View.getDefaultSize(0, 0)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(b, b1, (b1 - 1).toByte(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[1933805122] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
            }

            var index = 0
            // A step of zero or less leaves the window in its copied order.
            if (step > 0) {
                val tick = stateA + 89
                stateB = tick % 128
                if (tick % 2 == 0) {
                    val cipherChars = CharArray(length)
                    System.arraycopy(chars, 0, cipherChars, 0, length)
                    val split = length / step
                    System.arraycopy(cipherChars, 1, chars, split, step)
                    System.arraycopy(cipherChars, step, chars, 0, split)
                } else {
                    val cipherChars = CharArray(length)
                    System.arraycopy(chars, 0, cipherChars, 0, length)
                    val split = length - step
                    System.arraycopy(cipherChars, 0, chars, split, step)
                    System.arraycopy(cipherChars, step, chars, 0, split)
                }
            }

            // Writes the chars in reverse order into a new array, so "abc" becomes "cba".
            if (gravity) {
                val cipherChars = CharArray(length)
                while (true) {
                    // The cursor's position serves as the loop index: it is set and read back each
                    // turn.
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        break
                    }
                    cipherChars[index] = chars[length - index - 1]
                    index++
                }
                chars = cipherChars
            }

            // Subtracts key from every char code, so a key of 3 turns 'd' into 'a'.
            if (key > 0) {
                var n1 = 0
                while (true) {
                    cursor.position = n1
                    n1 = cursor.position
                    if (n1 >= length) {
                        break
                    }
                    chars[n1] = chars[n1] - key
                    n1++
                }
            }

            os[0] = String(chars)
        }

        private fun decodeChunk(initValue: Byte, charsToSkip: Byte, bytesToSkip: Byte, os: Array<Any?>) {
            // charsToSkip 0 yields one byte and -1 yields four.
            val size = 1 - charsToSkip * 3
            var keyIndex = 120 - initValue * 3
            val charsList = stringTable
            // The first stringTable read uses index bytesToSkip plus 5, because dataIndex is
            // incremented before each write.
            var dataIndex = bytesToSkip + 4
            val chars = ByteArray(size)
            var charsIndex = -1
            val lastCharIndex = size - 1
            // With no table, the start value is shifted by dataIndex; stringTable is read only
            // when size exceeds 1, so this case needs a one-byte result.
            if (charsList == null) {
                keyIndex += dataIndex
                charsIndex = -1
            }
            while (true) {
                charsIndex++
                dataIndex++
                chars[charsIndex] = keyIndex.toByte()
                if (charsIndex == lastCharIndex) {
                    // Each byte becomes the char with the same code (high byte zero).
                    os[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                // Each following byte is the previous running value plus the next table byte.
                keyIndex += charsList!![dataIndex]
            }
        }

        /**
         * Called from init before anything reads stringTable or stringKey.
         */
        internal fun initStringTable() {
            stringTable = byteArrayOf()
            stringKey = 209
        }
    }
}
