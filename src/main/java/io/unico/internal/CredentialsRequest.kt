/*
 * Defines the Gson request body that wraps an email and password pair. Both classes compare and
 * hash by their fields. The toString methods print the email but put a fixed mask where the
 * password would go. The text around the email comes from private companion routines at call time.
 * Each routine walks its input through helper methods found by reflection, kept in
 * ReflectionLoader.methodCache, and called with a shared mutable state object that also drives the
 * loop index. The helper method names come from decodeName, which reads the companion's nameTable,
 * so each companion's init fills that table first.
 */
package io.unico.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName as DataKey
import java.lang.reflect.Method

class CredentialsRequest(
    @field:DataKey("credentials")
    @JvmField
    var credentials: Credentials?
) {

    /**
     * Holds the email and password as private read-only fields. Gson fills them by reflection
     * under the keys "email" and "password", so the keys must keep these strings for the JSON to
     * match.
     */
    class Credentials(
        @field:DataKey("email")
        private val email : String?,
        @field:DataKey("password")
        private val password : String?) {
        /**
         * The password itself is never read here; the literal "****" takes its place, so only the
         * email comes out in plain form. A null email shows as the text "null".
         */
        override fun toString(): String {
            val first = arrayOfNulls<Any>(1)
            // decodeStream returns nothing and writes its result into slot 0 of the array it is
            // given. The cast and intern below depend on that slot being set before return.
            decodeStream("", Color.alpha(0) + 47491, first)
            val prefix = (first[0] as String).intern()
            val second = arrayOfNulls<Any>(1)
            decodeStream("", (ViewConfiguration.getTapTimeout() shr 16) + 29059, second)
            return prefix + email + (second[0] as String).intern() + "****" + ""
        }

        override fun hashCode(): Int {
            // Combines the two field hashes the usual way: 31 times the email hash plus the
            // password hash. A null field counts as 0. With both fields null the result is 0 * 31
            // + 0 = 0.
            val hashCode = (email?.hashCode() ?: 0) * 31
            return hashCode + (password?.hashCode() ?: 0)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Credentials) {
                return false
            }
            // Kotlin's != calls equals and handles null, so two null emails count as equal. This
            // keeps equals in line with hashCode, which treats null as 0.
            if (email != other.email) {
                return false
            }
            if (password != other.password) {
                return false
            }
            return true
        }

        companion object {
            /**
             * decodeName reads nameTable. The companion init fills it through initNameTable,
             * before the first call to decodeStream can run.
             */
            private var nameTable: ByteArray? = null
            private var nameTableTag = 0
            /**
             * This key is not used alone. At the xor step it is first combined with a second
             * constant, and that result masks each helper value.
             */
            private val streamKey = -7954239503527647687L

            init {
                initNameTable()
            }

            private fun initNameTable() {
                nameTable = byteArrayOf()
                nameTableTag = 165
            }

            // Each character is mixed through reflected helpers that also advance the shared state.
            private fun decodeStream(source: String, key: Int, out: Array<Any?>) {
                // Each input char gives one long in the first pass. The second pass then turns
                // each long into one output char, so the output has the same length as the input.
                val chars = source.toCharArray()
                val state = StreamCipherState()
                state.key = key
                val length = chars.size
                val values = LongArray(length)
                state.index = 0
                // The loop body never changes state.index. It ends only because the second
                // reflected helper, which gets the state, moves the index forward.
                while (state.index < chars.size) {
                    val position = state.index
                    val current = chars[position]
                    val value = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = current.code
                        val cache = ReflectionLoader.methodCache
                        // The cache is keyed by a fixed int. On the first miss the class is
                        // loaded, the method is found by the name that decodeName builds, and the
                        // method is stored. Later chars reuse the stored Method.
                        var method = cache.get(486545053)
                        if (method == null) {
                            val loaded = ReflectionLoader.load(
                                Color.argb(0, 0, 0, 0) + 722,
                                (KeyEvent.keyCodeFromString("") + 40887).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 40
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 1, -1, nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(486545053, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps any exception from the helper in an
                        // InvocationTargetException. Rethrowing its cause brings back the helper's
                        // own exception. The outer throwable is used if there is no cause.
                        throw e.cause ?: e
                    }
                    values[position] = value xor (streamKey xor 0x7c7c7f1d451dc0bL)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ReflectionLoader.methodCache
                        var method = cache.get(-400195982)
                        if (method == null) {
                            val loaded = ReflectionLoader.load(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2038,
                                (Color.green(0) + 43295).toChar(),
                                43 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, -1, nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache.put(-400195982, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The second pass sets state.index back to 0 because the first pass left it at the
                // end. The Long is cut down to an Int and then to a Char, so only the low 16 bits
                // of each value are kept.
                val result = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    val position = state.index
                    result[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ReflectionLoader.methodCache
                        // This uses the same cache key as the first pass's advance step. By now
                        // that Method is usually stored already, so the lookup code below runs
                        // only on a cold cache.
                        var method = cache.get(-400195982)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val loaded = ReflectionLoader.load(
                                zoomControlsTimeout.compareTo(0L) + 2037,
                                (TextUtils.indexOf("", "") + 43295).toChar(),
                                43 - Color.blue(0)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, -1, nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache.put(-400195982, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
            }

            private fun triggerCleanup(first: Long, second: Long) {
                MemoryHooks.trigger(200)
            }

            /**
             * Builds a string of length 1 - count * 4. The first byte is seed * 2 + 103, and each
             * later byte adds the nameTable entry at the next position to the value so far. With
             * count 0 the length is 1, so the loop stores one byte and returns before it reads the
             * table.
             */
            private fun decodeName(count: Byte, seed: Int, offset: Int, out: Array<Any?>) {
                val table = nameTable
                var position = offset + 4
                val length = 1 - count * 4
                var value = seed * 2 + 103
                val bytes = ByteArray(length)
                var index = -1
                val last = length - 1
                // If there is no table, the start value is moved by last, and nothing further is
                // read because the loop body needs the table only after the first byte.
                if (table == null) {
                    index = -1
                    value = last + value
                }
                while (true) {
                    index++
                    position++
                    bytes[index] = value.toByte()
                    if (index == last) {
                        // Each byte becomes one character with a zero high byte.
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    value = table!![position] + value
                }
            }
        }
    }

    /**
     * Equality is handed on to Credentials.equals, so two requests match when their email and
     * password match. Two null credentials are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CredentialsRequest) {
            return false
        }

        return credentials == other.credentials
    }

    override fun hashCode(): Int {
        // Matches equals: it uses the Credentials hash, or 0 if credentials is null.
        return credentials?.hashCode() ?: 0
    }

    /**
     * The prefix is decoded with a length of 24 plus getCapsMode's result. Adding credentials
     * calls Credentials.toString, so the password stays masked in this output too.
     */
    override fun toString(): String {
        val i = TextUtils.getCapsMode("", 0, 0) + 24
        val out = arrayOfNulls<Any>(1)
        decodeText("", i, out)
        val obj = (out[0] as String).intern() + credentials + ""
        return obj
    }

    companion object {
        /**
         * This table is separate from the one in Credentials. decodeName here uses a different
         * formula for the start value and the length.
         */
        private var nameTable: ByteArray? = null
        private var nameTableTag = 0
        /**
         * These are two round keys and two masks. The first pair works on the left half and the
         * second pair on the right half, in each of the sixteen rounds.
         */
        private val firstRoundKey = '\u5679'
        private val firstMask = '\uaade'
        private val secondMask = '\u67b9'
        private val secondRoundKey = '\u9e43'

        init {
            initNameTable()
        }

        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableTag = 22
        }

        // Characters are decoded in pairs over sixteen rounds; each half is mixed by a reflected helper.
        private fun decodeText(source: String, length: Int, out: Array<Any?>) {
            // The input must have an even length, because the second char of each pair is read
            // from position + 1 without a bounds check.
            val chars = source.toCharArray()
            val state = PairCipherState()
            val result = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            while (state.index < chars.size) {
                var position = state.index
                pair[0] = chars[position]
                position++
                pair[1] = chars[position]
                // The running sum starts at 58224 and drops by 40503 each round. After the first
                // round it is 17721, after the second it is -22782, and so on in plain Int
                // arithmetic.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // The left char is mixed with the running sum, its own value shifted left by
                    // 4, and a mask from firstMask. The helper then folds this into the right
                    // char, together with the left value shifted right by 5 and the round key.
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (firstMask.code.toLong() xor 0xc731cd8068439425uL.toLong()).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val roundKey = firstRoundKey
                    val mixedRight = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = roundKey.code
                        args[2] = leftShift
                        args[1] = leftMix
                        args[0] = right.code
                        val cache = ReflectionLoader.methodCache
                        var method = cache.get(960161967)
                        if (method == null) {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val loaded = ReflectionLoader.load(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1766,
                                (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                                44 - currentThreadTimeMillis.compareTo(-1L)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(960161967, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The new right half is stored at once, so the mix for the left half below
                    // reads this updated value and not the value from the start of the round.
                    pair[1] = mixedRight
                    val leftValue = pair[0]
                    val rightMix = (mixedRight.code + sum) xor
                        ((mixedRight.code shl 4) + (secondMask.code.toLong() xor 0xc731cd8068439425uL.toLong()).toInt().toChar().code)
                    val rightShift = mixedRight.code ushr 5
                    val otherKey = secondRoundKey
                    val mixedLeft = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = otherKey.code
                        args[2] = rightShift
                        args[1] = rightMix
                        args[0] = leftValue.code
                        val cache = ReflectionLoader.methodCache
                        var method = cache.get(960161967)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val loaded = ReflectionLoader.load(
                                uptimeMillis.compareTo(0L) + 1765,
                                View.MeasureSpec.getMode(0).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 44
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(960161967, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = mixedLeft
                    sum -= 40503
                }
                // Both halves of the pair go back into the same slots they were read from. The
                // reflected call after that must move state.index on by two, because nothing else
                // in the loop moves it.
                val slot = state.index
                result[slot] = pair[0]
                result[slot + 1] = pair[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionLoader.methodCache
                    var method = cache.get(-159481297)
                    if (method == null) {
                        val loaded = ReflectionLoader.load(
                            2334 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            TextUtils.indexOf("", "").toChar(),
                            38 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-159481297, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The output is cut to the length argument, which lets a padded even input give text
            // of any length up to chars.size. A larger length would throw.
            out[0] = String(result, 0, length)
        }

        /**
         * Builds a string of length count * 2 + 1. The first byte is seed * 2 + 97. With start 0
         * the reads begin at index 4, so count 1 reads nameTable[4] and nameTable[5] for the next
         * two bytes.
         */
        private fun decodeName(seed: Int, start: Short, count: Int, out: Array<Any?>) {
            var position = 3 - start * 4
            var value = seed * 2 + 97
            val table = nameTable
            val length = count * 2 + 1
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            if (table == null) {
                value += last
                index = -1
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one character with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value = table!![position] + value
            }
        }
    }
}
