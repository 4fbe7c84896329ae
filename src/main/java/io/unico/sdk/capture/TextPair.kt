/*
 * Holds an immutable pair of strings with value equality over both fields, and renders them in
 * toString between two decoded fragments. The companion holds the decoding state: key characters,
 * a shift seed, a byte table and an offset. decodeString builds its output by indexing a
 * transformed copy of the key, and calls helper methods found by reflection. Those methods are
 * cached in ReflectionLoader.methodCache and named through decodeMethodName. Shared counters are
 * rewritten modulo 128 along most paths, and their parity picks branches in decodeString and in
 * the overrides.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields default to empty strings and are private and read-only, so equality and hashing
 * depend only on the constructor arguments.
 */
class TextPair constructor(private val first: String = "", private val second: String = "") {

    constructor() : this("", "")

    companion object {
        private var cipherBytes: ByteArray? = null
        private var cipherOffset: Int = 0

        // Kotlin runs companion initializers in textual order, so this runs after cipherBytes and
        // cipherOffset get their defaults and before the counters below are set.
        init {
            initCipherData()
        }

        // decodeString reads callCounter and stores sums of it modulo 128 into callCounterMod; the
        // parity of those sums chooses branches in the key loop and the codes loop.
        private var callCounter: Int = 0
        private var callCounterMod: Int = 1

        // equals, hashCode and toString alternate between these two, each storing a sum of the
        // other modulo 128.
        private var stateCounter: Int = 0
        private var stateCounterMod: Int = 1

        // decodeString tries its inputs in a fixed order: the byte string when useReverse is set,
        // then the char array when useForward is set, then the int codes.
        private var useForward: Boolean = true
        private var useReverse: Boolean = true
        // Used as a lookup table; decodeString maps a local copy through a reflective helper, so
        // this array itself is not changed by decoding.
        private var keyChars: CharArray? = CharArray(0)
        // Converted into the per-character subtractive shift by a reflective helper on each
        // decodeString call.
        private var keyShift: Int = 1717532510

        // Decodes an obfuscated string from one of the three code sources into out[0].
        private fun decodeString(codes: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
            val entry = callCounter + 105
            callCounterMod = entry % 128
            val byteCodes = bytes?.toByteArray(charset(""))
            val charCodes = chars?.toCharArray()
            // The loops read cursor.index back after each reflective call, so that call is what
            // moves the cursor forward.
            val cursor = DecodeCursor()
            // Each key character is passed as an Int to a cached helper returning Char, and the
            // results fill a new array of the same length.
            var key = keyChars
            if (key != null) {
                val length = key.size
                val transformed = CharArray(length)
                var i = 0
                while (i < length) {
                    val step = callCounter + 3
                    callCounterMod = step % 128
                    // Both branches call the same cached helper; the even branch stores its result
                    // and steps i back, the odd branch stores and steps i forward.
                    if (step % 2 == 0) {
                        val mapped = try {
                            // On the first use the class is loaded and the method is looked up by
                            // a name from decodeMethodName; later calls reuse the cache entry
                            // under the same key.
                            var method: Any? = ReflectionLoader.methodCache[-813560874]
                            if (method == null) {
                                val loaded = ReflectionLoader.loadClass(
                                    2232 - Process.getGidForName(""),
                                    28 - (Process.myTid() shr 22),
                                    (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                                ) as Class<*>
                                // With cipherOffset 87, masking with 0xa gives seed 2, so count is
                                // 0 and start is -1, and decodeMethodName yields a one-character
                                // name.
                                val seed = (cipherOffset and 0xa).toByte()
                                val count = (seed - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(seed, count.toInt(), (count - 1).toByte(), name)
                                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionLoader.methodCache.put(-813560874, method)
                            }
                            (method as Method).invoke(null, key[i].code) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps the callee's exceptions, so the cause is rethrown
                            // to surface the original error; failures that have no cause are
                            // rethrown unchanged.
                            throw e.cause ?: e
                        }
                        transformed[i] = mapped
                        i--
                    } else {
                        val mapped = try {
                            var method: Any? = ReflectionLoader.methodCache[-813560874]
                            if (method == null) {
                                val loaded = ReflectionLoader.loadClass(
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 2233,
                                    28 - TextUtils.getOffsetBefore("", 0),
                                    TextUtils.indexOf("", "", 0).toChar()
                                ) as Class<*>
                                val seed = (cipherOffset and 0xa).toByte()
                                val count = (seed - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(seed, count.toInt(), (count - 1).toByte(), name)
                                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionLoader.methodCache.put(-813560874, method)
                            }
                            (method as Method).invoke(null, key[i].code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[i] = mapped
                        i++
                    }
                }
                key = transformed
            }
            // The shift is computed once per call from keyShift and is subtracted from every
            // looked-up key character below.
            val shift = try {
                var method: Any? = ReflectionLoader.methodCache[45616011]
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val loaded = ReflectionLoader.loadClass(
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1477,
                        ExpandableListView.getPackedPositionType(0L) + 34,
                        (TextUtils.lastIndexOf("", '0') + 63798).toChar()
                    ) as Class<*>
                    // Masking 87 with 1 gives seed 1 and count 0, so the helper name is again a
                    // single character.
                    val seed = (cipherOffset and 1).toByte()
                    val count = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(seed, count.toInt(), (count - 1).toByte(), name)
                    method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionLoader.methodCache.put(45616011, method)
                }
                (method as Method).invoke(null, keyShift) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Fills the output back to front: for index i it reads byteCodes[length - 1 - i] plus
            // offset as a key position, so with length 3 index 0 reads byteCodes[2].
            if (useReverse) {
                // The not-null assertion throws if bytes is null while useReverse is set.
                cursor.length = byteCodes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    // After the last character the string is stored in out[0] and the method
                    // returns, so the later branches are skipped.
                    if (index >= length) {
                        val decoded = String(result)
                        val exit = callCounter + 109
                        callCounterMod = exit % 128
                        out[0] = decoded
                        return
                    }
                    // Only the local copy shrinks; cursor.length stays the full size for the exit
                    // check.
                    length--
                    result[index] = (key!![byteCodes[length - index] + offset].code - shift).toChar()
                    try {
                        // The cursor is passed as both arguments; nothing else in this loop
                        // changes cursor.index, so the loop ends only through this call.
                        var method: Any? = ReflectionLoader.methodCache[1223217429]
                        if (method == null) {
                            val loaded = ReflectionLoader.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2261,
                                39 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            // Seed 0 and count 0 give a one-byte name, and the method is looked up
                            // with two Object parameters.
                            val seed: Byte = 0
                            val count: Byte = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(seed, count.toInt(), (count - 1).toByte(), name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache.put(1223217429, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Runs only when useReverse is false; it mirrors the byte branch but subtracts offset
            // from each char code.
            if (useForward) {
                cursor.length = charCodes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (key!![charCodes[length - index].code - offset].code - shift).toChar()
                    try {
                        var method: Any? = ReflectionLoader.methodCache[1223217429]
                        if (method == null) {
                            val loaded = ReflectionLoader.loadClass(
                                Color.red(0) + 2261,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 39,
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val count: Byte = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(seed, count.toInt(), (count - 1).toByte(), name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache.put(1223217429, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Reached only when both flags are false; codes must then be non-null.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            val step = callCounter + 11
            callCounterMod = step % 128
            while (true) {
                var index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    break
                }
                val inner = callCounter + 25
                callCounterMod = inner % 128
                // The odd branch reads codes in reverse like the other loops and steps index
                // forward; the even branch uses another index formula and index %= 1 sets index to
                // 0.
                if (inner % 2 == 0) {
                    result[index] = (key!![codes[(length shl 1) * index] / offset].code % shift).toChar()
                    index %= 1
                } else {
                    length--
                    result[index] = (key!![codes[length - index] - offset].code - shift).toChar()
                    index++
                }
                // Unlike the earlier loops, this one moves the cursor itself by writing the local
                // index back.
                cursor.index = index
            }
            out[0] = String(result)
        }

        // Builds a reflective member name from cipherBytes into out[0].
        private fun decodeMethodName(seed: Byte, count: Int, start: Byte, out: Array<Any?>) {
            // The output has count * 4 + 1 bytes, so count 0 gives one byte, and the first byte
            // value is 118 - 2 * seed.
            var position = start + 4
            val size = count * 4 + 1
            var value = 118 - seed * 2
            val data = cipherBytes
            val result = ByteArray(size)
            val last = size - 1
            var index: Int
            // With no table, position is added to the first value once; both paths start writing
            // at index 0.
            if (data == null) {
                value += position
                index = 0
            } else {
                index = 0
            }
            // Each pass stores the low 8 bits of value, then adds the table byte at the next
            // position. When size is 1 the loop returns before reading the table, so an empty
            // cipherBytes is enough for one-character names.
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name length
                    // equals size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = data!![position] + value
            }
        }

        // Called from the companion init block, so these values are in place before any decode.
        private fun initCipherData() {
            cipherBytes = ByteArray(0)
            cipherOffset = 87
        }
    }

    override fun equals(other: Any?): Boolean {
        // The counter updates on these paths do not change the returned value.
        if (this === other) {
            val step = stateCounter + 39
            stateCounterMod = step % 128
            return true
        }
        // Null and objects of any other type compare unequal.
        if (other !is TextPair) {
            val step = stateCounterMod + 73
            stateCounter = step % 128
            return false
        }
        // True only when both fields match; a match on first alone falls through to false.
        if (first == other.first) {
            if (second == other.second) {
                return true
            }
            val step = stateCounterMod + 103
            stateCounter = step % 128
        }
        return false
    }

    override fun hashCode(): Int {
        val step = stateCounterMod + 49
        stateCounter = step % 128
        // Combines both fields with multiplier 31, in line with equals; for example ("a", "b")
        // gives 97 * 31 + 98 = 3105.
        val result = first.hashCode() * 31 + second.hashCode()
        val next = stateCounterMod + 1
        stateCounter = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val prefixOffset = 127 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val prefix = arrayOfNulls<Any>(1)
        // Called with null codes and chars and an empty byte string, so the result comes from the
        // byte branch, which useReverse selects by default.
        decodeString(null, null, prefixOffset, "", prefix)
        // intern returns the canonical pooled instance of the decoded text.
        val start = (prefix[0] as String).intern()
        val separatorOffset = (ViewConfiguration.getPressedStateDuration() shr 16) + 127
        val separator = arrayOfNulls<Any>(1)
        decodeString(null, null, separatorOffset, "", separator)
        // The result is the decoded prefix, first, the decoded separator, then second.
        val text = start + first + (separator[0] as String).intern() + second + ""
        val step = stateCounterMod + 97
        stateCounter = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }
}
