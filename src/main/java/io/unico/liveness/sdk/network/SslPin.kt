/*
 * Holds a certificate pin as a hash string paired with an expiry date, with destructuring, copy,
 * equality, hashing and a text form. Nearly every accessor also advances two shared counters in
 * the companion, so calls on any instance change state that all instances see. The text form
 * builds its fixed parts at run time by passing character data through reflectively loaded
 * methods, caching each looked-up Method by an integer key. Any failure inside that path is
 * rethrown as its underlying cause.
 */
package io.unico.liveness.sdk.network

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.DecodeState
import io.unico.internal.ReflectionCache
import java.lang.reflect.Method
import java.util.Date

/**
 * Both properties are internal and immutable, so an instance never changes after construction and
 * can be shared once built.
 */
class SslPin(internal val hash: String, internal val expiredAt: Date) {

    /**
     * Supports destructuring, as in `val (h, d) = pin`, with the hash as the first component; it
     * returns the stored hash and moves the shared counters.
     */
    operator fun component1(): String {
        val i = flowOffset + 17
        flowToken = i % 128
        val i2 = i % 2
        val value = hash
        val i3 = flowToken + 93
        flowOffset = i3 % 128
        if (i3 % 2 != 0) {
            val i4 = 87 / 0
            return value
        }
        return value
    }

    /**
     * Second destructuring component, returning the expiry date.
     */
    operator fun component2(): Date {
        val i = flowOffset + 91
        flowToken = i % 128
        val value: Date
        if (i % 2 == 0) {
            value = expiredAt
            val i1 = 47 / 0
        } else {
            value = expiredAt
        }
        return value
    }

    /**
     * Either argument can be left out, so `copy(expiredAt = d)` keeps the current hash and
     * replaces only the date.
     */
    fun copy(hash: String = this.hash, expiredAt: Date = this.expiredAt): SslPin {
        val pin = SslPin(hash, expiredAt)
        val i = flowOffset + 97
        flowToken = i % 128
        val i1 = i % 2
        return pin
    }

    fun getHash(): String {
        val i = flowOffset + 97
        flowToken = i % 128
        val i2 = i % 2
        val value = hash
        val i3 = flowToken + 15
        flowOffset = i3 % 128
        val i4 = i3 % 2
        return value
    }

    fun getExpiredAt(): Date {
        val i = flowToken + 87
        var i1 = i % 128
        flowOffset = i1
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        val expiry = expiredAt
        i1 += 65
        flowToken = i1 % 128
        val i2 = i1 % 2
        return expiry
    }

    /**
     * Two pins are equal when their hashes and their expiry dates are both equal, checked in that
     * order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = flowOffset + 69
            flowToken = i % 128
            val i2 = i % 2
            return true
        }
        if (other !is SslPin) {
            return false
        }
        // The value 54 marks a matching hash; a hash mismatch changes it to 48, which leads to the
        // false return below.
        var i3 = 54
        if (hash != other.hash) {
            i3 = 48
        }
        if (i3 != 54) {
            val i4 = flowOffset + 61
            flowToken = i4 % 128
            val i5 = i4 % 2
            return false
        }
        // Date equality compares the exact instant, so dates that differ only by milliseconds
        // count as different.
        if (expiredAt != other.expiredAt) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i = flowOffset + 125
        flowToken = i % 128
        i % 2
        // Combines the two fields as 31 times the hash's hash code plus the date's hash code,
        // wrapping on Int overflow; hash codes 2 and 5 give 67.
        val i2 = (hash.hashCode() * 31) + expiredAt.hashCode()
        val i3 = flowToken + 7
        flowOffset = i3 % 128
        if (i3 % 2 == 0) {
            return i2
        }
        val i4 = 84 / 0
        return i2
    }

    /**
     * Builds "<prefix><hash><separator><date>)", where the prefix and separator come from two
     * decoding calls and the date uses Date's own toString.
     */
    override fun toString(): String {
        val firstPart = arrayOfNulls<Any>(1)
        decryptString(
            (41787 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
            -1 - TextUtils.lastIndexOf("", '0'),
            12 - (ViewConfiguration.getEdgeSlop() shr 16),
            firstPart
        )
        // decryptString leaves its result in slot 0 of the array passed to it; intern returns the
        // canonical String instance for that text.
        val head = (firstPart[0] as String).intern()
        val secondPart = arrayOfNulls<Any>(1)
        decryptString(
            (ExpandableListView.getPackedPositionType(0L) + 29974).toChar(),
            TextUtils.getTrimmedLength("") + 12,
            12 - KeyEvent.normalizeMetaState(0),
            secondPart
        )
        val decrypt = head + hash + (secondPart[0] as String).intern() + expiredAt + ")"
        val i = flowOffset + 117
        flowToken = i % 128
        if (i % 2 != 0) {
            return decrypt
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Kotlin runs these property initializers in declaration order, before the init block
         * below.
         */
        private var decodeKey: Int = 0
        private var encodedChars: CharArray = CharArray(0)
        private var encodedData: ByteArray? = null
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 1
        /**
         * flowOffset and flowToken are counters kept in the range 0 to 127 by the modulo-128 steps
         * in the instance methods.
         */
        private var flowOffset: Int = 0
        private var flowToken: Int = 1
        private var seedValue: Long = 253344967787958620L

        init {
            // Sets encodedData and decodeKey first, then the block resets the counters, the seed
            // and encodedChars to their starting values.
            initDecodeData()
            flowCounterA = 0
            flowCounterB = 1
            flowOffset = 0
            flowToken = 1
            seedValue = 253344967787958620L
            encodedChars = CharArray(0)
        }

        // Decodes `length` chars of encodedChars starting at `offset` through the reflective helpers.
        private fun decryptString(
            key: Char,
            offset: Int,
            length: Int,
            captured: Array<Any?>
        ) {
            try {
                val state = DecodeState()
                // First pass: each of the `length` encoded characters becomes a long, stored at
                // the same index.
                val values = LongArray(length)
                state.index = 0
                // The loop relies on the step method invoked at the end of each pass to advance
                // state.index.
                while (state.index < length) {
                    val index = state.index
                    val i2 = flowCounterA + 19
                    flowCounterB = i2 % 128
                    val i3 = i2 % 2
                    val encoded = encodedChars[offset + index]
                    // Each reflective Method is looked up once, its name built by decodeName, and
                    // is then kept in ReflectionCache under a fixed integer key.
                    val methods = ReflectionCache.methods
                    var widenMethod = methods.get(-591996284)
                    if (widenMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 2684,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 29447).toChar(),
                            43 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1.toByte(), name)
                        widenMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods.put(-591996284, widenMethod)
                    }
                    // Turns the character's code into a long through the first cached method.
                    val value = (widenMethod as Method).invoke(null, encoded.code) as Long
                    val position = state.index.toLong()
                    val cancelValue: Long = seedValue
                    var mixMethod = methods.get(1636254147)
                    if (mixMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 1209,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            Color.red(0) + 41
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0.toByte(), name)
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = cls.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        methods.put(1636254147, mixMethod)
                    }
                    // Mixes that long with the character's position, the shared seed and the key's
                    // char code.
                    values[index] = (mixMethod as Method).invoke(null, value, position, cancelValue, key.code) as Long
                    var stepMethod = methods.get(-1194205056)
                    if (stepMethod == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.loadClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1087,
                            (18491 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            35 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2.toByte(), name)
                        stepMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(-1194205056, stepMethod)
                    }
                    (stepMethod as Method).invoke(null, state, state)
                }
                // Second pass: each long is narrowed to Int and then to Char, keeping only the low
                // 16 bits.
                val arrayOfChar = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    arrayOfChar[index] = values[index].toInt().toChar()
                    val methods = ReflectionCache.methods
                    var stepMethod = methods.get(-1194205056)
                    if (stepMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            1086 - TextUtils.indexOf("", '0', 0),
                            (18491 - View.combineMeasuredStates(0, 0)).toChar(),
                            35 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2.toByte(), name)
                        stepMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(-1194205056, stepMethod)
                    }
                    (stepMethod as Method).invoke(null, state, state)
                }
                // Moves the second pair of counters before the result is placed in the caller's
                // slot.
                val string = String(arrayOfChar)
                val i2 = flowCounterB + 81
                flowCounterA = i2 % 128
                val i3 = i2 % 2
                captured[0] = string
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so the cause is rethrown when there is one.
                rethrow(e.cause ?: e)
            }
        }

        // Rebuilds a reflective method name from encodedData.
        private fun decodeName(j: Int, k: Int, b: Byte, captured: Array<Any?>) {
            // Builds a name of 1 - 4*j bytes: the first byte comes from b, and each later byte
            // adds the next entry of encodedData to the running value.
            val bArray = encodedData
            // Every caller passes j = 0 and k = 0, which makes length 1 and the start index 4.
            val length = 1 - j * 4
            var k2 = 4 - k * 4
            var j2 = b * 2 + 102
            val bArray2 = ByteArray(length)
            var m = -1
            val i2 = length - 1
            if (bArray == null) {
                val start = k2
                k2++
                j2 = i2 + start
            }
            while (true) {
                m++
                bArray2[m] = j2.toByte()
                // With length 1, i2 is 0, so the loop returns on its first pass and never reads
                // encodedData.
                if (m == i2) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name has as many
                    // characters as there are bytes.
                    captured[0] = String(bArray2, Charsets.ISO_8859_1)
                    return
                }
                val next = bArray!![k2]
                k2++
                j2 += next
            }
        }

        /**
         * Called only from the companion init block; it replaces encodedData with an empty array.
         */
        private fun initDecodeData() {
            encodedData = ByteArray(0)
            decodeKey = 62
        }

        /**
         * Declared as Nothing so the compiler knows that code after a call to it is never reached.
         */
        private fun rethrow(th: Throwable): Nothing {
            throw th
        }
    }
}
