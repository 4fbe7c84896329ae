/*
 * Declares four text accessors and, in the companion, holds string constants plus seven private
 * strings built once when the companion is first initialised. The init block first sets the key
 * bytes, counters, char table and seed, then for each string derives a key char, a length and an
 * offset from platform calls and passes them to decodeString, which writes its result into a
 * one-slot array. decodeString reads chars from the char table and pushes each through static
 * methods found by reflection, whose names decodeMethodName builds from the key bytes. Resolved
 * methods are cached by number, so each lookup runs once per process.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

interface StringTable {
    fun hintText(): String

    fun drawableStateText(): String

    fun mobileText(): String

    fun emptyText(): String

    companion object {
        const val EMPTY_1: String = ""
        const val EMPTY_2: String = ""
        const val UNKNOWN: String = "unknown"
        const val MOBILE: String = "mobile"
        const val WIFI: String = "wifi"
        const val EMPTY_3: String = ""
        const val EMPTY_4: String = ""

        /**
         * Read by decodeMethodName; its size also sets the name length for the first reflected
         * method. Set by initKeys.
         */
        private var keyBytes: ByteArray? = null
        private var KEY_SEED = 0
        /**
         * Passed as the seed argument to the second reflected method for every char; set by
         * initTables.
         */
        private var seedLong = 0L
        /**
         * Source of the encoded chars; decodeString reads positions offset through offset + length
         * - 1, so it must be filled before any decode.
         */
        private var charTable: CharArray? = null
        private var counter = 0
        private var counterNext = 0
        private var layoutCounter = 0
        private var recreateCounter = 0
        /**
         * Each is set once in init and interned, so it holds the pooled instance of its text.
         */
        private val firstDecoded: String
        private val secondDecoded: String
        private val thirdDecoded: String
        private val fourthDecoded: String
        private val fifthDecoded: String
        private val sixthDecoded: String
        private val seventhDecoded: String

        init {
            // Keys and tables must be set before the decodes below, since decodeString and
            // decodeMethodName dereference charTable and keyBytes with !!.
            initKeys()
            counter = 0
            counterNext = 1
            layoutCounter = 0
            recreateCounter = 1
            initTables()

            // Each block derives a key char from a platform value and folds the sign of a call
            // result (-1, 0 or 1) into the length or offset.
            val key1 = (53152 - TextUtils.lastIndexOf("", '0', 0)).toChar()
            val lengthFloat = TypedValue.complexToFloat(0)
            // A positive float gives length 6, zero gives 7 and a negative one gives 8.
            val length1 = 7 - (if (lengthFloat > 0.0f) 1 else if (lengthFloat == 0.0f) 0 else -1)
            val offsetFloat = TypedValue.complexToFloat(0)
            val offset1 = if (offsetFloat > 0.0f) 1 else if (offsetFloat == 0.0f) 0 else -1
            val result1 = arrayOfNulls<Any>(1)
            decodeString(key1, length1, offset1, result1)
            // decodeString leaves its String in slot 0; the cast fails if nothing was stored
            // there.
            firstDecoded = (result1[0] as String).intern()

            val key2 = (22796 - TextUtils.indexOf("", "", 0)).toChar()
            // shr 16 keeps only the upper bits, so any value below 65536 contributes 0 and the
            // length is 2.
            val length2 = (ViewConfiguration.getFadingEdgeLength() shr 16) + 2
            val offset2 = 6 - TextUtils.indexOf("", '0')
            val result2 = arrayOfNulls<Any>(1)
            decodeString(key2, length2, offset2, result2)
            secondDecoded = (result2[0] as String).intern()

            val key3 = (48 - AndroidCharacter.getMirror('0').code).toChar()
            val cpuTime = android.os.Process.getElapsedCpuTime()
            // A negative CPU time gives length 4, zero gives 3 and a positive one gives 2.
            val length3 = 3 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
            val offset3 = TextUtils.indexOf("", "") + 9
            val result3 = arrayOfNulls<Any>(1)
            decodeString(key3, length3, offset3, result3)
            thirdDecoded = (result3[0] as String).intern()

            val key4 = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
            val length4 = 2 - View.combineMeasuredStates(0, 0)
            val offset4 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 11
            val result4 = arrayOfNulls<Any>(1)
            decodeString(key4, length4, offset4, result4)
            fourthDecoded = (result4[0] as String).intern()

            val key5 = View.combineMeasuredStates(0, 0).toChar()
            val threadTime = SystemClock.currentThreadTimeMillis()
            // Compares against -1 rather than 0: below -1 gives length 0, exactly -1 gives 1,
            // anything greater gives 2.
            val length5 = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1
            val offset5 = 12 - TextUtils.indexOf("", '0', 0)
            val result5 = arrayOfNulls<Any>(1)
            decodeString(key5, length5, offset5, result5)
            fifthDecoded = (result5[0] as String).intern()

            val uptime = SystemClock.uptimeMillis()
            // The key is 65096, 65097 or 65098 depending on whether uptime is negative, zero or
            // positive.
            val key6 = ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 65097).toChar()
            val length6 = 6 - View.combineMeasuredStates(0, 0)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val offset6 = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 15
            val result6 = arrayOfNulls<Any>(1)
            decodeString(key6, length6, offset6, result6)
            sixthDecoded = (result6[0] as String).intern()

            val key7 = (28669 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
            val realtime = SystemClock.elapsedRealtime()
            val length7 = (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 3
            val offset7 = TextUtils.getCapsMode("", 0, 0) + 21
            val result7 = arrayOfNulls<Any>(1)
            decodeString(key7, length7, offset7, result7)
            seventhDecoded = (result7[0] as String).intern()

            // With recreateCounter set to 1 above, step is 78, so layoutCounter becomes 78 and the
            // odd branch is not taken.
            val step = recreateCounter + 77
            layoutCounter = step % 128
            if (step % 2 != 0) {
                45 / 0
            }
        }

        /**
         * Expands [length] chars of the char table starting at [offset] through
         * reflectively loaded helpers and stores the resulting string in result[0].
         */
        private fun decodeString(key: Char, length: Int, offset: Int, result: Array<Any?>) {
            // The holder's index drives both loops; only the reflected two-argument call can
            // change it, so each loop relies on that call to move the index up to length.
            val holder = IndexHolder()
            // One Long per output char, filled in the first loop and narrowed to chars in the
            // second.
            val values = LongArray(length)
            holder.index = 0
            while (holder.index < length) {
                val position = holder.index
                // Stores (counter + 93) % 128, which is 93 while counter is 0.
                val step = counter + 93
                counterNext = step % 128
                val encoded = charTable!![offset + position]
                val methodCache = DynamicLoader.methodCache
                val expanded: Long
                try {
                    // On a cache miss, load the class, build the method name, resolve a static
                    // method taking an int and store it under the same key so later chars reuse
                    // it.
                    var method = methodCache.get(-227177655)
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            Color.rgb(0, 0, 0) + 16778160,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 59,
                            (ExpandableListView.getPackedPositionChild(0L) + 48348).toChar()
                        ) as Class<*>
                        // The name length becomes (size - 4) * 3 + 1; with 10 key bytes, third is
                        // 6 and the name is 19 bytes long.
                        val size = keyBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName((-1).toByte(), size.toShort(), (size - 4).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(-227177655, method)
                    }
                    // Invoked with a null receiver, so the resolved method must be static; it
                    // takes the char's code and its result is cast to Long.
                    expanded = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the called method in
                    // InvocationTargetException, so rethrowing the cause surfaces the original; a
                    // throwable without a cause is rethrown as is.
                    throw e.cause ?: e
                }

                val index = holder.index.toLong()
                val seed = seedLong
                val mixed: Long
                try {
                    var method = methodCache.get(1361024280)
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 3128,
                            27 - ImageFormat.getBitsPerPixel(0),
                            View.MeasureSpec.getSize(0).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first, second.toShort(), second.toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        val parameterTypes = arrayOf(longType, longType, longType, Int::class.javaPrimitiveType)
                        method = type.getMethod(name[0] as String, *parameterTypes)
                        methodCache.put(1361024280, method)
                    }
                    // Takes the expanded value, the position as a Long, seedLong and the key
                    // char's code; its Long result becomes this position's value.
                    mixed = (method as Method).invoke(null, expanded, index, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed

                // Resolves and caches a static method taking two Objects under 1381282073; the
                // second loop shares this key, so whichever lookup runs first resolves it.
                try {
                    var method = methodCache.get(1381282073)
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 2536,
                            Color.rgb(0, 0, 0) + 16777243,
                            TextUtils.getOffsetBefore("", 0).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first, second.toShort(), (second - 3).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val chars = CharArray(length)
            holder.index = 0
            // Stores (counter + 107) % 128, which is 107 while counter is 0.
            val step = counter + 107
            counterNext = step % 128
            while (holder.index < length) {
                val position = holder.index
                // Long to Int keeps the low 32 bits and Int to Char the low 16, so 65601 (0x10041)
                // becomes char code 65 (0x41).
                chars[position] = values[position].toInt().toChar()
                try {
                    val methodCache = DynamicLoader.methodCache
                    var method = methodCache.get(1381282073)
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            2534 - ExpandableListView.getPackedPositionChild(0L),
                            27 - TextUtils.getTrimmedLength(""),
                            TextUtils.indexOf("", "", 0, 0).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first, second.toShort(), (second - 3).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The caller reads the built string from result[0].
            result[0] = String(chars)
        }

        /**
         * Must run before decodeString; sets the char table and the seed passed for every char.
         */
        internal fun initTables() {
            charTable = charArrayOf()
            seedLong = 5316355526529652236L
        }

        /**
         * Builds a method name from the key bytes as a running sum and stores it in result[0].
         */
        private fun decodeMethodName(first: Byte, second: Short, third: Short, result: Array<Any?>) {
            // The first byte is second + 97; each later byte is the previous value plus the next
            // key byte, cut to 8 bits when stored.
            var value = second + 97
            // index is incremented before each read, so the first key byte read sits at first + 5;
            // with first = -1 reading starts at index 4.
            var index = first + 4
            val data = keyBytes
            // third = 0 gives a 1-byte name and third = 2 gives 7 bytes.
            val size = third * 3 + 1
            val bytes = ByteArray(size)
            var position = 0
            if (data == null) {
                // With no key bytes, the starting value is raised by the size.
                value += size
            }
            while (true) {
                index++
                val next = position + 1
                bytes[position] = value.toByte()
                // Returns after writing size bytes and before reading another key byte, so a name
                // of n bytes reads n - 1 key bytes.
                if (next == size) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has size chars.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = data!![index] + value
                position = next
            }
        }

        /**
         * Sets the key bytes read by decodeMethodName, along with KEY_SEED; init calls it first.
         */
        internal fun initKeys() {
            keyBytes = byteArrayOf()
            KEY_SEED = 85
        }
    }
}
