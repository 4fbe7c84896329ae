/*
 * Wraps one nullable string and exposes it through equality, hashing, a one-entry map and a text
 * form. buildMap and toString do not hold their map key or text prefix literally; each computes a
 * key char, a length and an offset from Android utility calls on empty inputs and passes them to
 * decryptChars. decryptChars turns a slice of encodedChars into a string through helper methods
 * found by reflection and cached in MethodCache.methods, getting their names from unpackString,
 * which reads encodedBytes. The companion's counters are shared by all instances, and the parity
 * of flowCounter decides whether equals, buildMap and toString return or throw.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * When equals does not throw, two instances are equal exactly when their value strings are equal,
 * including both null, and hashCode hashes that same string, so the two agree.
 */
class StringValuePayload(
    private val value: String?,
) {
    override fun equals(other: Any?): Boolean {
        val next = flowCounter + 45
        var shadow = next % 128
        flowShadow = shadow
        // With flowCounter 0, next is 45, which is odd, so the comparison runs; an even next,
        // meaning an odd flowCounter, throws NullPointerException instead.
        if (next % 2 != 0) {
            if (this === other) {
                return true
            }
            if (other !is StringValuePayload) {
                // This is the only write to flowCounter in the class: from 0, shadow 45 plus 5
                // gives flowCounter 50, which changes the parity seen by later calls on every
                // instance.
                shadow += 5
                flowCounter = shadow % 128
                return false
            }
            // Kotlin's != compares with null handling, so two null values count as equal.
            if (value != other.value) {
                flowShadow = (flowCounter + 75) % 128
                return false
            }
            flowShadow = (flowCounter + 89) % 128
            return true
        }
        throw NullPointerException()
    }

    override fun hashCode(): Int {
        val current = value
        var result = 0
        val next: Int
        // A null value hashes to 0; the counter updates never affect the returned hash.
        if (current != null) {
            result = current.hashCode()
            next = flowCounter + 9
        } else {
            val counter = flowCounter
            flowShadow = (counter + 87) % 128
            next = counter + 21
        }
        flowShadow = next % 128
        return result
    }

    fun buildMap(): Map<String, Any?> {
        flowShadow = (flowCounter + 105) % 128
        // Key, length and offset are fixed for every call, so the decoded map key is the same each
        // time.
        val key = (TextUtils.getTrimmedLength("") + 9331).toChar()
        val length = 3 - TextUtils.lastIndexOf("", '0')
        val offset = TextUtils.indexOf("", "", 0, 0)
        val out = arrayOfNulls<Any>(1)
        decryptChars(key, length, offset, out)
        // The decoded key maps to value as it stands, so a null value gives an entry with a null
        // value.
        val map = mapOf((out[0] as String).intern() to value)
        val next = flowCounter + 89
        flowShadow = next % 128
        // From flowCounter 0, next is 89, which is odd, so the map is returned; an odd flowCounter
        // throws.
        if (next % 2 != 0) {
            return map
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val key = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
        val uptimeMillis = SystemClock.uptimeMillis()
        // The sign of the uptime is added to 13, so the length is 14 whenever uptime is positive.
        val length = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 13
        val offset = TextUtils.getOffsetBefore("", 0) + 4
        val out = arrayOfNulls<Any>(1)
        decryptChars(key, length, offset, out)
        // A null value is appended as the text null, followed by the closing parenthesis.
        val text = (out[0] as String).intern() + value + ")"
        val next = flowCounter + 33
        flowShadow = next % 128
        // From flowCounter 0, next is 33, which is odd, so the text is returned; otherwise
        // ArithmeticException is thrown.
        if (next % 2 != 0) {
            return text
        }
        throw ArithmeticException("/ by zero")
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var byteSeed = 0
        private var decodeShadow = 0
        private var decodeCounter = 1
        /**
         * Shared by all instances; its parity picks the return-or-throw path in equals, buildMap
         * and toString.
         */
        private var flowCounter = 0
        private var flowShadow = 1
        private var encodedChars = charArrayOf()
        /**
         * Passed unchanged as the seed argument for every decoded char.
         */
        private var charKey = 4767492299706900277L

        /**
         * Runs initBytes once, when the companion is initialized, before any method can reach
         * unpackString.
         */
        init {
            initBytes()
        }

        @JvmStatic
        internal fun initBytes() {
            encodedBytes = byteArrayOf()
            byteSeed = 162
        }

        // Decodes [length] chars of [encodedChars] starting at [offset] through reflectively cached helper methods.
        private fun decryptChars(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // holder.index is the loop position and is passed to the third helper, so both loops
            // share this one object.
            val holder = IndexHolder()
            val decoded = LongArray(length)
            holder.index = 0
            // Nothing in this loop changes holder.index except possibly the helper invoked with
            // holder, so the loop ends only if that call advances it.
            while (holder.index < length) {
                val position = holder.index
                val encoded = encodedChars[offset + position]
                val methods = MethodCache.methods
                val mixed: Long
                try {
                    // Each helper is looked up once under its int key and then reused from the
                    // cache on later chars and calls.
                    var method = methods[-227177655]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 944,
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 59,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 48347).toChar(),
                        ) as Class<*>
                        // The byte count of encodedBytes, narrowed to a byte, sets both the start
                        // value and the length passed to unpackString.
                        val size = encodedBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        unpackString(0, size, (size - 4).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-227177655] = method
                    }
                    mixed = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the reflection wrapper, so callers see the
                    // helper's own exception.
                    throw e.cause ?: e
                }
                // The char's position is passed along with the first helper's result, so equal
                // encoded chars can decode differently at different positions.
                val index = holder.index.toLong()
                val seed = charKey
                val result: Long
                try {
                    var method = methods[1361024280]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            3127 - TextUtils.indexOf("", '0'),
                            TextUtils.getCapsMode("", 0, 0) + 28,
                            KeyEvent.keyCodeFromString("").toChar(),
                        ) as Class<*>
                        val low: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        unpackString(low.toInt(), low, low.toInt(), name)
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        methods[1361024280] = method
                    }
                    result = (method as Method).invoke(null, mixed, index, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = result
                try {
                    // Both loops use this same cached key, so whichever loop runs first stores the
                    // method for the other.
                    var method = methods[1381282073]
                    if (method == null) {
                        val bitsBase = ImageFormat.getBitsPerPixel(0) + 2536
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = MethodCache.loadClass(
                            bitsBase,
                            27 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                        ) as Class<*>
                        val low: Byte = 0
                        val high = (low + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        unpackString(low.toInt(), high, (high - 3).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1381282073] = method
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass restarts holder.index at 0 and narrows each stored long to a char.
            val chars = CharArray(length)
            holder.index = 0
            decodeShadow = (decodeCounter + 61) % 128
            while (true) {
                val position = holder.index
                // The result goes out through out[0] rather than a return value, matching
                // unpackString.
                if (position >= length) {
                    val text = String(chars)
                    decodeShadow = (decodeCounter + 95) % 128
                    out[0] = text
                    return
                }
                // toInt().toChar() keeps only the low 16 bits of the decoded long.
                chars[position] = decoded[position].toInt().toChar()
                try {
                    val methods = MethodCache.methods
                    var method = methods[1381282073]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            2534 - TextUtils.lastIndexOf("", '0', 0),
                            27 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        ) as Class<*>
                        val low: Byte = 0
                        val high = (low + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        unpackString(low.toInt(), high, (high - 3).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1381282073] = method
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Rebuilds a string from the running sum of [encodedBytes].
        private fun unpackString(i: Int, b: Byte, i2: Int, out: Array<Any?>) {
            // Start value b + 97 is written first, and each later byte adds the next encodedBytes
            // entry to a running sum.
            var current = b + 97
            val bytes = encodedBytes
            var position = 3 - i * 3
            // With i2 = 0, as in every call here, the length is 1, so only the start value is
            // written and encodedBytes is never read.
            val length = i2 * 4 + 1
            val result = ByteArray(length)
            var written: Int
            // When encodedBytes is null, the start value becomes position + length instead of b +
            // 97.
            if (bytes == null) {
                current = position + length
                written = 0
            } else {
                written = 0
            }
            while (true) {
                // position is advanced before the read, so with i = 0 the first byte read is at
                // index 4.
                position++
                val next = written + 1
                result[written] = current.toByte()
                if (next == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string has length
                    // chars.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val byteValue = bytes!![position]
                written = next
                current += byteValue
            }
        }
    }
}
