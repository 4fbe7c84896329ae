/*
 * Holds a pair of strings, a name that may be null and a value, and gives it value equality, a
 * hash and a text form. Every accessor also advances two counters in the companion object, which
 * all instances share, and picks its path from their parity, so results depend on the order of
 * calls across the whole process. The text form wraps name and value in pieces made by
 * decodeString. decodeString turns entries of encodedChars into characters through three methods
 * found by reflection and cached in ReflectionCache.methodCache. decodeName builds those method
 * names from nameBytes.
 */
package io.unico.sdk.capture

import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields are fixed at construction, and equals and hashCode use only these two, so labels
 * with equal name and value compare equal and hash alike.
 */
class CaptureLabel(private val _name: String?, private val value: String) {

    /**
     * With the starting counters (flowState 0) the first sum is 91, which is odd, so flowCounter
     * becomes 91. Adding 121 gives 212 and flowState becomes 84, and since 212 is even the name is
     * returned; counter states that make either parity fall the other way end in
     * NullPointerException.
     */
    fun name(): String? {
        val i = flowState + 91
        var i1 = i % 128
        flowCounter = i1
        if (i % 2 != 0) {
            val str = _name
            i1 += 121
            flowState = i1 % 128
            if (i1 % 2 == 0) {
                return str
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Returns true for the same instance or for another CaptureLabel with equal _name and value,
     * and false otherwise; along the way it rewrites flowState and flowCounter, and parity checks
     * decide whether a result is returned or an exception thrown.
     */
    override fun equals(other: Any?): Boolean {
        val i = flowCounter + 93
        var i1 = i % 128
        flowState = i1
        if (i % 2 != 0) {
            val never = 14 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        // This also covers null, since null is not a CaptureLabel.
        if (other !is CaptureLabel) {
            i1 += 103
            flowCounter = i1 % 128
            return false
        }
        // In Kotlin, != on strings compares by content, so two null names count as equal here.
        if (_name != other._name) {
            val state = flowState
            val i6 = state + 71
            flowCounter = i6 % 128
            val i8 = state + 111
            flowCounter = i8 % 128
            if (i8 % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }
        if (value != other.value) {
            return false
        }
        val i10 = flowState + 107
        flowCounter = i10 % 128
        if (i10 % 2 != 0) {
            return true
        }
        throw NullPointerException()
    }

    /**
     * Uses the 31-multiplier scheme, where a null name contributes 0, so a label with a null name
     * hashes to value.hashCode(); equal labels therefore get equal hashes, as equals requires.
     */
    override fun hashCode(): Int {
        val str = _name
        val i: Int
        if (str == null) {
            val i2 = flowCounter + 25
            flowState = i2 % 128
            i = 0
            val i4 = flowState + 105
            flowCounter = i4 % 128
        } else {
            i = str.hashCode()
        }
        return i * 31 + value.hashCode()
    }

    fun value(): String {
        // Both sums start from this one read of flowState, so with flowState 0 the second sum is
        // 63, which is odd, and value is returned directly.
        val state = flowState
        val i = state + 99
        flowCounter = i % 128
        val str = value
        val i3 = state + 63
        flowCounter = i3 % 128
        if (i3 % 2 != 0) {
            return str
        }
        try {
            val i4 = 1 / 0
            return str
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Result is decoded prefix + name + decoded separator + value + ")". String concatenation
     * writes a null name as the text null, and each decodeString call reruns the full reflective
     * decode before intern() returns the pooled copy.
     */
    override fun toString(): String {
        val bs = decodeString(
            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 1093).toChar(),
            (ViewConfiguration.getPressedStateDuration() shr 16) + 15,
            TextUtils.indexOf("", "", 0, 0)
        ).intern()
        val str = _name
        val str2 = decodeString(
            (14145 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 7,
            15 - (ViewConfiguration.getTouchSlop() shr 8)
        ).intern()
        val str3 = bs + str + str2 + value + ")"
        val i = flowState + 61
        flowCounter = i % 128
        if (i % 2 != 0) {
            return str3
        }
        throw NullPointerException()
    }

    /**
     * All fields here are shared by every CaptureLabel; flowState and flowCounter stay within
     * 0..127 because each update takes a non-negative sum % 128.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        private var decodeState: Int = 0
        private var decodeCounter: Int = 1
        private var flowState: Int = 0
        private var flowCounter: Int = 1
        private var encodedChars: CharArray = CharArray(0)
        private var decodeKey: Long = 0

        /**
         * Sets the starting values that the traces above begin from: flowState 0 and flowCounter
         * 1.
         */
        init {
            nameBytes = ByteArray(0)
            nameSeed = 80
            decodeState = 0
            decodeCounter = 1
            flowState = 0
            flowCounter = 1
            encodedChars = CharArray(0)
            decodeKey = -6040494968654180764L
        }

        // Decodes a string from encodedChars using helper methods resolved by reflection and cached by key.
        private fun decodeString(key: Char, length: Int, offset: Int): String {
            // The cursor's index drives both loops, and nothing in this method increments it, so
            // each pass advances only through the reflective call that receives the cursor.
            val cursor = DecodeCursor()
            // Holds one Long per output character between the two passes.
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val i2 = decodeCounter + 43
                decodeState = i2 % 128
                val index = cursor.index
                // Reads at offset + index, so offset + length must not exceed encodedChars.size or
                // this throws ArrayIndexOutOfBoundsException.
                val ch = encodedChars[offset + index]
                val cache = ReflectionCache.methodCache
                val charValue: Long
                try {
                    // Each method is looked up once per cache key and then reused, so later calls
                    // only run invoke.
                    var method = cache[-227177655]
                    if (method == null) {
                        val floatValue = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.loadClass(
                            944 - TextUtils.indexOf("", "", 0, 0),
                            (if (floatValue > 0.0f) 1 else if (floatValue == 0.0f) 0 else -1) + 59,
                            (48347 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                        ) as Class<*>
                        val bytes = nameBytes!!
                        val b = (bytes[2] + 1).toByte()
                        val b1 = bytes.size.toByte()
                        method = cls.getMethod(decodeName(b.toShort(), b1.toInt(), (b1 - 4).toByte()), Int::class.javaPrimitiveType)
                        cache.put(-227177655, method)
                    }
                    // invoke gets null as receiver, so the target must be a static method that
                    // takes the character code as an int and returns a boxed Long.
                    charValue = (method as Method).invoke(null, ch.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the target in InvocationTargetException,
                    // and rethrowing the cause surfaces the original exception; a Throwable
                    // without a cause is rethrown as is.
                    throw e.cause ?: e
                }
                val decoded: Long
                try {
                    var method = cache[1361024280]
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = ReflectionCache.loadClass(
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 3127,
                            27 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                            KeyEvent.normalizeMetaState(0).toChar()
                        ) as Class<*>
                        val b = (nameBytes!![2] + 1).toByte()
                        val b1 = b
                        val name = decodeName(b.toShort(), b1.toInt(), b1)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                        cache.put(1361024280, method)
                    }
                    // Combines the converted character with its position, decodeKey and the key
                    // argument, so the same stored character decodes differently at different
                    // indices or keys.
                    decoded = (method as Method).invoke(null, charValue, cursor.index.toLong(), decodeKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = decoded
                try {
                    // Shares its cache key with the second loop, so whichever loop runs first
                    // resolves the method and the other reuses it.
                    var method = cache[1381282073]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 2535,
                            26 - KeyEvent.getModifierMetaStateMask().toByte(),
                            ExpandableListView.getPackedPositionGroup(0L).toChar()
                        ) as Class<*>
                        val b = (nameBytes!![2] + 1).toByte()
                        val b1 = (b + 3).toByte()
                        method = cls.getMethod(decodeName(b.toShort(), b1.toInt(), (b1 - 3).toByte()), Any::class.java, Any::class.java)
                        cache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i4 = decodeCounter + 23
                decodeState = i4 % 128
            }
            // In the second pass the cursor restarts and each Long keeps only its low 16 bits as a
            // char; for example 65601 (0x10041) becomes 0x0041.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[1381282073]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 2535,
                            ((Process.getThreadPriority(0) + 20) shr 6) + 27,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val b = (nameBytes!![2] + 1).toByte()
                        val b1 = (b + 3).toByte()
                        method = cls.getMethod(decodeName(b.toShort(), b1.toInt(), (b1 - 3).toByte()), Any::class.java, Any::class.java)
                        cache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // Builds a reflective member name from nameBytes.
        private fun decodeName(s: Short, i: Int, b: Byte): String {
            // The first output byte is i + 97 cut to a byte, and each later byte is the previous
            // one minus nameBytes[index], with index starting at 4 - b * 4 and rising by one per
            // byte. For example, b = 1 starts at index 0, and s = -1 gives 1 - (-3) = 4 bytes.
            var current = i + 97
            val bytes = nameBytes
            var index = 4 - b * 4
            // s must be 0 or negative for a positive length; s = 0 gives a one-byte name and never
            // reads nameBytes.
            val length = 1 - s * 3
            val out = ByteArray(length)
            var pos = 0
            // With nameBytes null the start value shifts, but any name longer than one byte then
            // throws NullPointerException at bytes!!.
            if (bytes == null) {
                current += -index
                index++
            }
            while (true) {
                out[pos] = current.toByte()
                if (++pos == length) {
                    // The (bytes, hibyte) String constructor with hibyte 0 turns each byte into a
                    // char with the same low eight bits and a zero high byte, so negative bytes
                    // become 0x80..0xFF.
                    return java.lang.String(out, 0).toString()
                }
                current += -bytes!![index]
                index++
            }
        }
    }
}
