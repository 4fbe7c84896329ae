/*
 * Holds one set of capture options, namely an item list, a label, an option level, a focus, an int
 * code and a callback, and exposes them through getters plus equals, hashCode and toString. Most
 * of these methods also advance the static counters stateA and stateB, each write being a sum with
 * a constant taken mod 128, and the two decoders do the same with stepCounter and altCounter.
 * toString builds its text from the fields joined by literal pieces that decryptString and
 * decryptWords produce on each call, both calling helper methods resolved by reflection and cached
 * in ReflectionCache.methods. focus() reaches its field through the static dispatch and readFocus
 * pair.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

// The piece CaptureSettings.2: settings of capture items with a level, a focus, a code and a callback,
// a class other than CaptureSettings.
class CaptureItemSettings(
    private val items: List<CaptureItem>,
    private val label: String,
    private val optionLevel: OptionLevel,
    private val focus: FocusSetting,
    private val code: Int,
    private val callback: CaptureCallback
) : CaptureModel {

    /**
     * Everything here is static, so the counters are shared by all instances and change on calls
     * made through any of them.
     */
    companion object {
        private var keyBytes: ByteArray? = null

        private var keySeed: Int = 0

        /**
         * stepCounter and altCounter start at 0 and 1 and each write is a non-negative sum mod
         * 128, so both stay in 0..127; decryptString uses the parity of stepCounter + 103 to
         * choose a helper per character.
         */
        private var stepCounter: Int = 0

        private var altCounter: Int = 1

        /**
         * stateA and stateB follow the same mod-128 pattern and are written by the instance
         * methods; none of those methods returns these values.
         */
        private var stateA: Int = 0

        private var stateB: Int = 1

        private var charTable: CharArray? = CharArray(0)
        private var wordTable: IntArray? = IntArray(0)

        /**
         * Runs after the property initialisers above it, so the values set by initKeys replace the
         * null and 0 given at the declarations of keyBytes and keySeed.
         */
        init {
            initKeys()
        }

        @JvmStatic
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 146
        }

        // Decodes a string from the char table; the per-char steps run through reflectively resolved helpers.
        @JvmStatic
        private fun decryptString(text: String?, reverse: Boolean, keys: IntArray, out: Array<Any?>) {
            // bytes supplies one selector byte per output char; with a null text the second pass
            // is skipped and the copied chars go straight to rotation.
            val bytes: ByteArray? = if (text != null) (text as java.lang.String).getBytes("") else null
            val cursor = IndexHolder()
            // keys packs start index, output length, subtracted shift and left-rotation amount, in
            // that order.
            val start = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var table = charTable
            // First pass maps each table char through the one-int helper cached under 982032542
            // into a new array; charTable itself stays unchanged for later calls.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val ch = table[i]
                    val value = try {
                        val args = arrayOf<Any?>(ch.code)
                        val cache = ReflectionCache.methods
                        var method = cache[982032542]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1213 - Color.blue(0),
                                75 - TextUtils.indexOf("", '0'),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // With count 0, buildMethodName returns a one-char name whose code is
                            // 108 minus the base, so the three call sites in this method differ
                            // only by that base.
                            buildMethodName(zero.toShort(), zero, (zero.toInt() or 0x29).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[982032542] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // invoke wraps a helper's exception in InvocationTargetException; throwing
                        // its cause passes the helper's own exception up, or the throwable itself
                        // if it has no cause.
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Takes length chars from index start; start plus length beyond the table size makes
            // arraycopy throw.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.index
                    if (position >= length) {
                        chars = decoded
                        break
                    }
                    // Nothing in this loop writes stepCounter, so step has the same parity for
                    // every char. For an even step a selector byte other than 0 picks the helper
                    // cached under 214171600, for an odd step a byte other than 1 does, and
                    // otherwise the -1736198367 helper is used.
                    val step = stepCounter + 103
                    altCounter = step % 128
                    val useFirstMethod = if (step % 2 == 0) {
                        bytes[position] != 0.toByte()
                    } else {
                        bytes[position] != 1.toByte()
                    }
                    if (useFirstMethod) {
                        val current = chars[position]
                        decoded[position] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methods
                            var method = cache[214171600]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    58 - (Process.myPid() shr 22),
                                    Color.red(0) + 46,
                                    (Color.argb(0, 0, 0, 0) + 12587).toChar()
                                ) as Class<*>
                                method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[214171600] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[position]
                        decoded[position] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methods
                            var method = cache[-1736198367]
                            if (method == null) {
                                val fraction = TypedValue.complexToFloat(0)
                                val type = ReflectionCache.loadClass(
                                    2946 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                    38 - TextUtils.getOffsetAfter("", 0),
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                buildMethodName(zero.toShort(), zero, (zero.toInt() or 0x2a).toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1736198367] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is read before the cursor advances, while cursor.index still names
                    // the char just written, and feeds the next char's helper call.
                    previous = decoded[cursor.index]
                    // Advances the cursor.
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.methods
                        var method = cache[-1749183908]
                        if (method == null) {
                            val first = (ViewConfiguration.getScrollBarSize() shr 8) + 2205
                            val second = 28 - View.getDefaultSize(0, 0)
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.loadClass(
                                first,
                                second,
                                (1 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildMethodName(zero.toShort(), zero, (zero.toInt() or 0x2b).toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left: with length 5 and rotation 2, split is 3 and abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal follows rotation, so the example above ends as baedc.
            if (reverse) {
                val step = altCounter + 77
                stepCounter = step % 128
                val reversed = CharArray(length)
                var i = 0
                while (true) {
                    cursor.index = i
                    i = cursor.index
                    if (i >= length) {
                        val done = altCounter + 29
                        stepCounter = done % 128
                        chars = reversed
                        break
                    }
                    val next = stepCounter + 57
                    altCounter = next % 128
                    reversed[i] = chars[length - i - 1]
                    i++
                }
            }
            // Subtracts keys[2], equal to shift, from each char code; toChar keeps the low 16
            // bits, so shift 3 turns 'd' into 'a' and a code below 3 into a char near 0xFFFF.
            if (shift > 0) {
                var i = 0
                while (true) {
                    cursor.index = i
                    i = cursor.index
                    if (i >= length) {
                        break
                    }
                    chars[i] = (chars[i].code - keys[2]).toChar()
                    i++
                }
            }
            // The result is passed back in out[0]; callers give a one-element array and read it
            // afterwards.
            out[0] = String(chars)
        }

        // Decodes a string from packed words with a 16-round Feistel cipher keyed by the word table.
        @JvmStatic
        private fun decryptWords(words: IntArray, count: Int, out: Array<Any?>) {
            // Each block reads two ints, words[position] and words[position + 1], and splits each
            // into a high and a low 16-bit char; output holds two chars per input word.
            val state = CipherState()
            val block = CharArray(4)
            val output = CharArray(words.size * 2)
            var table = wordTable
            if (table != null) {
                val step = altCounter + 103
                stepCounter = step % 128
                val size = table.size
                val decoded = IntArray(size)
                for (i in 0 until size) {
                    val next = altCounter + 51
                    stepCounter = next % 128
                    val word = table[i]
                    decoded[i] = try {
                        val args = arrayOf<Any?>(word)
                        val cache = ReflectionCache.methods
                        var method = cache[556071934]
                        if (method == null) {
                            val first = (KeyEvent.getMaxKeyCode() shr 16) + 1995
                            val second = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 27
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionCache.loadClass(
                                first,
                                second,
                                ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 51862).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildMethodName(zero.toShort(), zero, zero.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val done = altCounter + 45
                stepCounter = done % 128
                table = decoded
            }
            // length is the size of the converted wordTable. keys needs at least 18 entries: the
            // rounds read keys[0] to keys[15] and the final step keys[16] and keys[17].
            val length = table!!.size
            val keys = IntArray(length)
            var source = wordTable
            if (source != null) {
                val size = source.size
                val decoded = IntArray(size)
                val step = stepCounter + 9
                altCounter = step % 128
                for (i in 0 until size) {
                    val word = source[i]
                    decoded[i] = try {
                        val args = arrayOf<Any?>(word)
                        val cache = ReflectionCache.methods
                        var method = cache[556071934]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 1995,
                                27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (51863 - TextUtils.indexOf("", "", 0)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildMethodName(zero.toShort(), zero, zero.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val done = stepCounter + 121
                altCounter = done % 128
                source = decoded
            }
            // keys holds the helper-converted words, not the raw wordTable.
            System.arraycopy(source, 0, keys, 0, length)
            state.position = 0
            while (true) {
                val position = state.position
                if (position >= words.size) {
                    break
                }
                val step = altCounter + 25
                stepCounter = step % 128
                val word = words[position]
                val c0 = (word shr 16).toChar()
                block[0] = c0
                val c1 = word.toChar()
                block[1] = c1
                val c2 = (words[position + 1] shr 16).toChar()
                block[2] = c2
                val c3 = words[position + 1].toChar()
                block[3] = c3
                // Each half packs two chars back into one 32-bit int, high char first; chars
                // 0x0001 and 0x0002 give 0x00010002.
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                CipherState.prepareKeys(keys)
                // Each round XORs left with that round's key, passes mix(left) and the state to
                // the helper cached under 1314769320, then moves right into left and the helper's
                // result into right.
                for (round in 0 until 16) {
                    val next = altCounter + 45
                    stepCounter = next % 128
                    state.left = state.left xor keys[round]
                    val mixed = CipherState.mix(state.left)
                    val result = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val cache = ReflectionCache.methods
                        var method = cache[1314769320]
                        if (method == null) {
                            val first = Process.getGidForName("") + 2106
                            val minVolume = AudioTrack.getMinVolume()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                first,
                                39 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildMethodName(zero.toShort(), zero, (zero + 1).toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1314769320] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                }
                // After the 16 rounds the halves are swapped back and XORed with the last two
                // keys: the new right is left xor keys[16] and the new left is right xor keys[17].
                val left = state.left
                val right = state.right
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                // ushr keeps the high chars unsigned; the block is emitted as new left then new
                // right, each high char first.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.prepareKeys(keys)
                // The output index is position * 2, since each word yields two chars: a block at
                // word position 2 fills output[4] to output[7].
                val offset = state.position
                output[offset * 2] = block[0]
                output[offset * 2 + 1] = block[1]
                output[offset * 2 + 2] = block[2]
                output[offset * 2 + 3] = block[3]
                // Advances the block position.
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methods
                    var method = cache[-686089221]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 59,
                            ImageFormat.getBitsPerPixel(0) + 47,
                            (12587 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first count chars become the string; a count above words.size * 2 makes the
            // String constructor throw.
            out[0] = String(output, 0, count)
        }

        // Builds a reflective method name from the key bytes.
        @JvmStatic
        private fun buildMethodName(count: Short, offset: Byte, base: Short, out: Array<Any?>) {
            // Produces count * 3 + 1 bytes: the first is 108 minus base, and each next one adds
            // the next signed delta from keyBytes, starting at index 4 - offset * 4.
            val data = keyBytes
            val size = count * 3 + 1
            var value = 108 - base
            var position = 4 - offset * 4
            val result = ByteArray(size)
            val last = size - 1
            var i: Int
            // With a null keyBytes the first byte is last + position instead; for count 0 the loop
            // returns after one byte, so data is never dereferenced.
            if (data == null) {
                val start = position
                i = 0
                position++
                value = last + start
            } else {
                i = 0
            }
            while (true) {
                result[i] = value.toByte()
                if (i == last) {
                    // String(bytes, 0) is the hibyte constructor: each byte becomes the char with
                    // that low byte and a zero high byte, so negative bytes map to 128..255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                i++
                val delta = data!![position]
                position++
                value += delta
            }
        }

        @JvmStatic
        private fun readFocus(args: Array<Any?>): Any? {
            // args[0] must be a CaptureItemSettings or the cast throws ClassCastException.
            val settings = args[0] as CaptureItemSettings
            val step = stateA + 99
            stateB = step % 128
            val selector = if (step % 2 == 0) 11 else 33
            val value = settings.focus
            if (selector == 33) {
                return value
            }
            throw NullPointerException()
        }

        /**
         * key, check and identity are not read; only args is forwarded to readFocus.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, identity: Int): Any? = readFocus(args)
    }

    /**
     * Always returns optionLevel. From stateB 30, stateA becomes (30 + 105) % 128 = 7 and then
     * stateB becomes (7 + 97) % 128 = 104.
     */
    fun level(): OptionLevel {
        val step = stateB + 105
        stateA = step % 128
        val value = optionLevel
        val next = stateA + 97
        stateB = next % 128
        return value
    }

    /**
     * Both counter writes target stateB, so only the second, (stateA + 75) % 128, remains; stateA
     * is read but not changed.
     */
    fun label(): String {
        val base = stateA
        val step = base + 55
        stateB = step % 128
        val value = label
        val next = base + 75
        stateB = next % 128
        if (next % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    fun callback(): CaptureCallback {
        val step = stateB + 73
        val current = step % 128
        stateA = current
        val value = callback
        if (step % 2 != 0) {
            26 / 0
        }
        val next = current + 63
        stateB = next % 128
        if (next % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Collects item.name() for every item in list order into a list presized to items.size;
     * duplicate and empty names are kept.
     */
    fun names(): List<String> {
        val result = ArrayList<String>(items.size)
        for (item in items) {
            val step = stateB + 39
            stateA = step % 128
            result.add(item.name())
            if (step % 2 != 0) {
                96 / 0
            }
        }
        val done = stateA + 49
        stateB = done % 128
        if (done % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Passes this as the only element of args, which readFocus casts back before reading the focus
     * field, so the result is this instance's focus.
     */
    fun focus(): FocusSetting =
        dispatch(arrayOf<Any?>(this), -1825826644, 1825826644, System.identityHashCode(this)) as FocusSetting

    fun code(): Int {
        val step = stateB + 125
        stateA = step % 128
        val value = code
        if (step % 2 != 0) {
            62 / 0
        }
        return value
    }

    /**
     * Builds the text in a fixed order: a prefix, then items, label, level, focus, code and
     * callback, each field followed by a literal piece. The pieces are decoded again on every call
     * and interned, so each call pays the full decoding cost but the resulting strings are shared
     * from the pool.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString("", true, intArrayOf(), prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val itemsText = items.toString()
        val afterItemsOut = arrayOfNulls<Any>(1)
        // The second argument is the char count decryptWords keeps from its output; each piece
        // gets its own count.
        decryptWords(intArrayOf(), 8 - (ViewConfiguration.getEdgeSlop() shr 16), afterItemsOut)
        val afterItems = (afterItemsOut[0] as String).intern()
        val labelText = label
        val afterLabelOut = arrayOfNulls<Any>(1)
        decryptString("", false, intArrayOf(), afterLabelOut)
        val afterLabel = (afterLabelOut[0] as String).intern()
        val levelText = optionLevel.toString()
        val afterLevelOut = arrayOfNulls<Any>(1)
        decryptWords(intArrayOf(), 11 - TextUtils.getCapsMode("", 0, 0), afterLevelOut)
        val afterLevel = (afterLevelOut[0] as String).intern()
        val focusText = focus.toString()
        val afterFocusOut = arrayOfNulls<Any>(1)
        decryptWords(intArrayOf(), TextUtils.lastIndexOf("", '0', 0, 0) + 15, afterFocusOut)
        val afterFocus = (afterFocusOut[0] as String).intern()
        val codeValue = code
        val afterCodeOut = arrayOfNulls<Any>(1)
        decryptWords(intArrayOf(), 10 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), afterCodeOut)
        // code is appended through Int string conversion and callback through its own toString.
        val text = prefix + itemsText + afterItems + labelText + afterLabel + levelText + afterLevel +
            focusText + afterFocus + codeValue + (afterCodeOut[0] as String).intern() + callback + ""
        // The counter write happens after the string is built, so a decoder failure leaves stateA
        // unchanged.
        val step = stateB + 11
        stateA = step % 128
        return text
    }

    /**
     * A reference to itself returns true at once without touching the counters; any other type,
     * including null, returns false at the is check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureItemSettings) return false
        // Fields are compared with Kotlin ==, which calls equals, in the order items, label,
        // level, focus, code, callback; a mismatch in items, label, level or focus returns false.
        if (items != other.items) {
            val step = stateA + 1
            stateB = step % 128
            return false
        }
        if (label == other.label) {
            if (optionLevel != other.optionLevel) {
                val step = stateB + 11
                stateA = step % 128
                return false
            }
            if (focus != other.focus) return false
            if (code != other.code) {
                val step = stateB + 21
                stateA = step % 128
                return step % 2 != 0
            }
            return callback == other.callback
        }
        val step = stateB + 11
        stateA = step % 128
        return false
    }

    /**
     * Folds the six field hashes with multiplier 31 in the order equals compares them; with every
     * field hash 0 and code 5, h becomes 5 at the code step and 155 after the callback step.
     */
    override fun hashCode(): Int {
        val step = stateA + 61
        stateB = step % 128
        var h: Int = 0
        h = 31 * h + items.hashCode()
        h = 31 * h + label.hashCode()
        h = 31 * h + optionLevel.hashCode()
        h = 31 * h + focus.hashCode()
        h = 31 * h + code
        h = 31 * h + callback.hashCode()
        val next = stateA + 53
        stateB = next % 128
        if (next % 2 != 0) {
            return h
        }
        49 / 0
        return h
    }
}
