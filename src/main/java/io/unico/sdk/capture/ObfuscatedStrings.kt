/*
 * Defines two value-wrapping key classes: CharKey around a nullable CapturePayload and TextKey
 * around an Int. Each has value-based equals and a toString that joins a prefix decoded at runtime
 * with the wrapped value. Each companion keeps static counters that members advance modulo 128 and
 * whose parity picks a branch, so this state is shared by every instance of that class. Decoding
 * goes through the companion's decrypt: it looks up routines in ReflectionCache.methodCache by
 * integer key, and on a miss loads a class with ReflectionCache.loadClass, builds the method name
 * with decodeName and caches the Method. Failures inside reflective calls are unwrapped, so
 * callers see the underlying cause.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Value holders whose textual form is decoded at runtime through reflectively loaded cipher routines.
 */
sealed class ObfuscatedStrings {

    /**
     * Key whose identity is the wrapped payload; two CharKeys with equal payloads, or both null,
     * are equal and share the hash of that payload.
     */
    class CharKey(private val offset: CapturePayload?) : ObfuscatedStrings() {

        override fun equals(other: Any?): Boolean {
            // The counter update here is bookkeeping only; it has no effect on the value equals
            // returns.
            val step = counterA + 51
            counterB = step % 128
            if (this === other) {
                return true
            }
            if (other !is CharKey) {
                return false
            }
            // Kotlin's != calls equals on the payloads and handles null, so two null offsets count
            // as equal.
            if (offset != other.offset) {
                val next = counterB + 85
                counterA = next % 128
                return false
            }
            return true
        }

        /**
         * A null payload hashes to 0, consistent with equals treating two null payloads as equal.
         * With the initial counterB of 1, step is 88 and next is 120, both even, so the hash is
         * returned.
         */
        override fun hashCode(): Int {
            var current = counterB
            val step = current + 87
            counterA = step % 128
            if (step % 2 == 0) {
                val payload = offset
                val hash: Int
                if (payload == null) {
                    current += 19
                    counterA = current % 128
                    hash = 0
                } else {
                    hash = payload.hashCode()
                }
                val next = counterB + 119
                counterA = next % 128
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return hash
            }
            throw NullPointerException()
        }

        override fun toString(): String {
            // seed, length and start come from platform calls rather than literals; decrypt reads
            // length entries of encodedChars from index start, so start + length must stay within
            // that array.
            val seed = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
            val length = 12 - Process.getGidForName("")
            val start = ViewConfiguration.getFadingEdgeLength() shr 16
            val out = arrayOfNulls<Any>(1)
            decrypt(seed, length, start, out)
            // String.plus accepts Any?, so a null payload is appended as "null"; intern() makes
            // equal prefixes share one String instance.
            val text = (out[0] as String).intern() + offset + ""
            val step = counterA + 119
            counterB = step % 128
            return text
        }

        /**
         * With the initial counterA of 0, step is 55, which is odd, so the payload is returned.
         */
        val offsetValue: CapturePayload?
            get() {
                val step = counterA + 55
                counterB = step % 128
                if (step % 2 != 0) {
                    return offset
                }
                throw NullPointerException()
            }

        companion object {
            /**
             * Nullable on purpose: decodeName has a branch for a null table that shifts the first
             * value by the start index.
             */
            private val nameTable: ByteArray? = byteArrayOf()
            private val nameTableSeed = 12
            private var decryptCounterA = 0
            private var decryptCounterB = 1
            /**
             * counterA and counterB live in the companion object, so all CharKey instances and
             * threads update them with no synchronization; no member ever returns them.
             */
            private var counterA = 0
            private var counterB = 1
            private val encodedChars = charArrayOf()
            /**
             * Passed unchanged as the long key to the mixing routine for every position decoded.
             */
            private val keyLong = 7628929042164021988L

            /**
             * Decodes [length] characters of [encodedChars] starting at [offset], using reflectively
             * resolved cipher steps, and stores the resulting string in `out[0]`.
             */
            private fun decrypt(seed: Char, length: Int, offset: Int, out: Array<Any?>) {
                // Works in two passes over one LongCipherState: the first fills values with one
                // mixed Long per position, and the second narrows each Long to a Char. The loops
                // never increment state.index themselves, so both can only end when the routine
                // cached under 1381282073 advances it.
                val state = LongCipherState()
                val values = LongArray(length)
                // The index must start at 0 because the first pass uses it both as the loop
                // position and as an input to the mixing routine.
                state.index = 0
                while (true) {
                    val position = state.index
                    if (position >= length) {
                        val chars = CharArray(length)
                        // Reset before the second pass so the same state walks values again from
                        // the first position.
                        state.index = 0
                        val step = decryptCounterB + 7
                        decryptCounterA = step % 128
                        while (true) {
                            val current = state.index
                            if (current >= length) {
                                out[0] = String(chars)
                                return
                            }
                            val branch = decryptCounterA + 35
                            decryptCounterB = branch % 128
                            if (branch % 2 != 0) {
                                // toInt().toChar() keeps only the low 16 bits; for example
                                // 0x10041L becomes 65601 and then 'A' (0x41).
                                chars[current] = values[current].toInt().toChar()
                                try {
                                    val cache = ReflectionCache.methodCache
                                    // All three call sites share key 1381282073, so the first one
                                    // to run resolves and caches the Method and the other two
                                    // reuse it.
                                    var method = cache.get(1381282073)
                                    if (method == null) {
                                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                        val cipherClass = ReflectionCache.loadClass(
                                            2534 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 26,
                                            Color.blue(0).toChar()
                                        ) as Class<*>
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(0, 0, 3, name)
                                        // getMethod finds only public methods, and because invoke
                                        // is called with a null receiver the method must be static
                                        // and take two Object parameters.
                                        method = cipherClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        cache.put(1381282073, method)
                                    }
                                    (method as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    // Reflective calls wrap failures in InvocationTargetException,
                                    // so the cause is rethrown; failures from loading or lookup
                                    // have no cause and are rethrown as they are.
                                    throw e.cause ?: e
                                }
                            } else {
                                chars[current] = values[current].toInt().toChar()
                                try {
                                    val cache = ReflectionCache.methodCache
                                    var method = cache.get(1381282073)
                                    if (method == null) {
                                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                        val cipherClass = ReflectionCache.loadClass(
                                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 2534,
                                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 27,
                                            View.MeasureSpec.getMode(0).toChar()
                                        ) as Class<*>
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(0, 0, 3, name)
                                        method = cipherClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        cache.put(1381282073, method)
                                    }
                                    (method as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                throw ArithmeticException("/ by zero")
                            }
                        }
                    } else {
                        val step = decryptCounterA + 125
                        decryptCounterB = step % 128
                        // Reads position characters past offset, which is the start argument
                        // supplied by toString.
                        val encoded = encodedChars[offset + position]
                        val decoded: Long
                        try {
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(-227177655)
                            if (method == null) {
                                val cipherClass = ReflectionCache.loadClass(
                                    944 - View.MeasureSpec.getMode(0),
                                    Color.alpha(0) + 59,
                                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 48347).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                // The name table's size is passed as valueSeed, so the method name
                                // this builds depends on the length of nameTable.
                                decodeName(0, 0, nameTable!!.size.toByte().toShort(), name)
                                method = cipherClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-227177655, method)
                            }
                            // The char goes in as its Int code, and the boxed Long result is cast
                            // back; any other return type would throw ClassCastException here.
                            decoded = (method as Method).invoke(null, encoded.code) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The current position is passed as a Long, so identical encoded chars at
                        // different positions can mix to different values.
                        val index = state.index.toLong()
                        val seedLong = keyLong
                        val mixed: Long
                        try {
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(1361024280)
                            if (method == null) {
                                val cipherClass = ReflectionCache.loadClass(
                                    3128 - Color.blue(0),
                                    27 - Process.getGidForName(""),
                                    ExpandableListView.getPackedPositionType(0L).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = cipherClass.getMethod(
                                    name[0] as String,
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(1361024280, method)
                            }
                            // Combines the decoded value, the position, keyLong and the seed's
                            // code into the Long stored for this position.
                            mixed = (method as Method).invoke(null, decoded, index, seedLong, seed.code) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Must be stored before the state is advanced, because the write uses
                        // position, which was read before the call.
                        values[position] = mixed
                        try {
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(1381282073)
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val cipherClass = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2535,
                                    26 - Process.getGidForName(""),
                                    (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 3, name)
                                method = cipherClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1381282073, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            /** Rebuilds a reflective method name from [nameTable] and stores it in `out[0]`. */
            private fun decodeName(start: Byte, lengthSeed: Int, valueSeed: Short, out: Array<Any?>) {
                // Every call in this class passes lengthSeed 0, which makes length 1; the loop
                // then writes one byte equal to valueSeed + 97 and returns before reading the
                // table.
                val length = 1 - lengthSeed * 4
                var value = valueSeed + 97
                // When start is 0, index begins at 3 and is incremented before each byte, so the
                // first table read would be at index 4.
                var index = 3 - start * 3
                val table = nameTable
                val bytes = ByteArray(length)
                var position = 0
                if (table == null) {
                    // When the table is null, the first value is reduced by the start index, which
                    // is 3 for start 0.
                    value = -index + value
                }
                while (true) {
                    index++
                    bytes[position] = value.toByte()
                    if (++position == length) {
                        out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                        return
                    }
                    // Each later byte is the previous value minus the next table entry, so the
                    // table needs at least length + 3 entries counted from index 4.
                    value = -table!![index] + value
                }
            }
        }
    }

    /**
     * Key whose identity is the raw Int; equal raw values give equal keys and the same hash.
     */
    class TextKey(private val raw: Int) : ObfuscatedStrings() {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                val step = counterA + 55
                counterB = step % 128
                return true
            }
            if (other !is TextKey) {
                return false
            }
            if (raw != other.raw) {
                val step = counterA + 9
                counterB = step % 128
                return false
            }
            return true
        }

        /**
         * With the initial counterB of 1, counterA becomes 66 and next becomes 181, which is odd,
         * so raw is returned.
         */
        override fun hashCode(): Int {
            val step = counterB + 65
            counterA = step % 128
            val next = counterA + 115
            counterB = next % 128
            if (next % 2 != 0) {
                return raw
            }
            throw NullPointerException()
        }

        override fun toString(): String {
            // shift and seed come from platform calls; decrypt adds shift to the third
            // substitution entry and XORs seed into the first key char.
            val shift = KeyEvent.normalizeMetaState(0) + 1979985145
            val seed = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
            val out = arrayOfNulls<Any>(1)
            decrypt("", "", "\u0000\u0000\u0000\u0000", shift, seed, out)
            // raw is appended in decimal, so raw 42 gives the decoded prefix followed by "42".
            val text = (out[0] as String).intern() + raw + ""
            val step = counterA + 91
            counterB = step % 128
            if (step % 2 != 0) {
                return text
            }
            throw ArithmeticException("/ by zero")
        }

        /**
         * Returns raw whatever the counters hold; the two counter updates have no effect on the
         * result.
         */
        val value: Int
            get() {
                val step = counterB + 115
                counterA = step % 128
                val next = counterA + 55
                counterB = next % 128
                return raw
            }

        companion object {
            private val nameTable: ByteArray? = byteArrayOf()
            private val nameTableSeed = 239
            private var decryptCounterA = 0
            private var decryptCounterB = 1
            /**
             * Companion-level, like the CharKey counters: every TextKey instance and thread shares
             * them without synchronization.
             */
            private var counterA = 0
            private var counterB = 1
            private val keyChar = '\u1d1a'
            private val keyInt = 517062532
            private val keyLong = -6617607543834165372L
            /**
             * The literal is too large for a signed Long, so it is written as unsigned and
             * converted, keeping the same 64 bits as a negative Long.
             */
            private val keyMask = 0xA42989001ED1BF84uL.toLong()

            /**
             * Decodes [data] with the cipher [key] and substitution [table], stepping through
             * reflectively resolved routines, and stores the resulting string in `out[0]`.
             */
            private fun decrypt(key: String?, data: String?, table: String?, shift: Int, seed: Char, out: Array<Any?>) {
                // Each nullable input is first converted to a char array, and the !! checks
                // further down throw NullPointerException if any input is null.
                val tableChars: CharArray?
                if (table != null) {
                    val step = decryptCounterB + 113
                    decryptCounterA = step % 128
                    tableChars = table.toCharArray()
                } else {
                    tableChars = null
                }
                val dataChars: CharArray?
                if (data != null) {
                    val step = decryptCounterA + 63
                    decryptCounterB = step % 128
                    if (step % 2 == 0) {
                        data.toCharArray()
                        throw NullPointerException()
                    }
                    dataChars = data.toCharArray()
                } else {
                    dataChars = null
                }
                val keyChars: CharArray?
                if (key != null) {
                    keyChars = key.toCharArray()
                    val step = decryptCounterB + 75
                    decryptCounterA = step % 128
                } else {
                    keyChars = null
                }
                val state = CharCipherState()
                // Copying the key and table into fresh arrays means the seed and shift changes
                // below touch only this call's working arrays.
                val keyLength = keyChars!!.size
                val keyCopy = CharArray(keyLength)
                val tableLength = tableChars!!.size
                val tableCopy = CharArray(tableLength)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
                System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
                // Only the first key char and the third table char take the per-call inputs; every
                // other entry is used exactly as passed.
                keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
                tableCopy[2] = (tableCopy[2].code + shift).toChar()
                val dataLength = dataChars!!.size
                val result = CharArray(dataLength)
                state.index = 0
                // Unlike CharKey.decrypt, this loop advances state.index itself at the end of each
                // pass, so it runs exactly dataLength times.
                while (state.index < dataLength) {
                    val step = decryptCounterA + 71
                    decryptCounterB = step % 128
                    val firstIndex: Int
                    val secondIndex: Int
                    try {
                        val cache = ReflectionCache.methodCache
                        var firstMethod = cache.get(1265898568)
                        if (firstMethod == null) {
                            val cipherClass = ReflectionCache.loadClass(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2838,
                                26 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (12529 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            firstMethod = cipherClass.getMethod(name[0] as String, Any::class.java)
                            cache.put(1265898568, firstMethod)
                        }
                        // The two index routines read only the state, and their results must be
                        // valid indices into tableCopy and keyCopy.
                        firstIndex = (firstMethod as Method).invoke(null, state) as Int
                        var secondMethod = cache.get(744575383)
                        if (secondMethod == null) {
                            val base = 2749 - KeyEvent.normalizeMetaState(0)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val cipherClass = ReflectionCache.loadClass(
                                base,
                                29 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 2, name)
                            secondMethod = cipherClass.getMethod(name[0] as String, Any::class.java)
                            cache.put(744575383, secondMethod)
                        }
                        secondIndex = (secondMethod as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // index % 4 cycles through the first four key chars, so the key needs at least
                    // min(dataLength, 4) chars; a key char of 'A' gives 65 * 32718 = 2126670.
                    val mixedKey = keyCopy[state.index % 4].code * 32718
                    val tableChar = tableCopy[firstIndex]
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(199378119)
                        if (method == null) {
                            val length3 = PointF.length(0.0f, 0.0f)
                            val cipherClass = ReflectionCache.loadClass(
                                479 - (if (length3 > 0.0f) 1 else if (length3 == 0.0f) 0 else -1),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 53,
                                (23105 - TextUtils.indexOf("", "", 0, 0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, nameTable!!.size.toByte().toInt(), name)
                            method = cipherClass.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(199378119, method)
                        }
                        (method as Method).invoke(null, state, mixedKey, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val mixedValue = keyCopy[secondIndex].code * 32718
                    val nextChar = tableCopy[firstIndex]
                    val swapped: Char
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(-2076049582)
                        if (method == null) {
                            val cipherClass = ReflectionCache.loadClass(
                                1925 - ExpandableListView.getPackedPositionType(0L),
                                TextUtils.indexOf("", "") + 42,
                                (22068 - View.getDefaultSize(0, 0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = cipherClass.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(-2076049582, method)
                        }
                        // The result is cast to a boxed Char, so the routine must return a char.
                        swapped = (method as Method).invoke(null, mixedValue, nextChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Both writes use secondIndex: the table takes the swapped char and the key
                    // takes the state's current value, so later positions see both changes.
                    tableCopy[secondIndex] = swapped
                    val current = state.value
                    keyCopy[secondIndex] = current
                    val position = state.index
                    // All three mask terms are constants, so each output char is state.value XOR
                    // the data char XOR one fixed value, and only the low 16 bits survive the
                    // final toChar().
                    result[position] = ((current.code xor dataChars[position].code).toLong()
                            xor (keyLong xor keyMask)
                            xor (keyInt.toLong() xor keyMask).toInt().toLong()
                            xor (keyChar.code.toLong() xor keyMask).toInt().toChar().code.toLong()).toInt().toChar()
                    // Advances from the position read above rather than rereading state.index, so
                    // a change made to the index by the reflective calls would be overwritten.
                    state.index = position + 1
                }
                out[0] = String(result)
            }

            /** Rebuilds a reflective method name from [nameTable] and stores it in `out[0]`. */
            private fun decodeName(start: Byte, lengthSeed: Short, valueSeed: Int, out: Array<Any?>) {
                // Every call passes lengthSeed 0, which makes length 1 and last 0; the loop writes
                // one byte equal to 121 - valueSeed and returns before reading the table.
                val length = lengthSeed * 3 + 1
                var value = 121 - valueSeed
                val table = nameTable
                var index = 3 - start * 3
                val bytes = ByteArray(length)
                var position = -1
                val last = length - 1
                if (table == null) {
                    // When the table is null, the first value becomes index minus value, which is
                    // 3 - (121 - valueSeed) for start 0.
                    value = index + -value
                }
                while (true) {
                    position++
                    bytes[position] = value.toByte()
                    index++
                    if (position == last) {
                        out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                        return
                    }
                    // Later bytes subtract successive table entries from index 4 onward, which is
                    // the reverse sign convention of CharKey.decodeName's first-value adjustment.
                    value += -table!![index]
                }
            }
        }
    }
}
