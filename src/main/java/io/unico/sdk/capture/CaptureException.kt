/*
 * Defines the SDK's capture error, a message-carrying exception with three shared singleton
 * subtypes. Every member first advances the rolling counters in the companion object, and several
 * members then choose by counter parity between returning normally and throwing, so call order
 * changes later outcomes. toString builds its prefix by running a character cipher whose
 * per-character step and index advance are methods loaded through ClassProvider by reflection and
 * cached in ClassProvider.methodCache. Equality and hashing both rest on the message getter.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * messageText is a var, so setMessage changes the text that the message getter, equals, hashCode
 * and toString all read.
 */
public open class CaptureException(private var messageText: String = "") : Exception(messageText) {

    /**
     * These are single shared instances, so a setMessage call on one of them changes the text
     * every user of that object sees.
     */
    internal object InvalidState : CaptureException()

    internal object InvalidResponse : CaptureException()

    internal object InvalidRequest : CaptureException()

    override val message: String
        get() {
            // With the initial stateA of 1, i is 112, which is even, so the text is returned and
            // stateB ends at 16.
            var hint = stateA
            val i = hint + 111
            stateB = i % 128
            if (i % 2 == 0) {
                val text = messageText
                hint += 15
                stateB = hint % 128
                return text
            }
            throw NullPointerException()
        }

    override fun hashCode(): Int {
        val i = stateA + 27
        stateB = i % 128
        // Calling message here also moves stateB, so the parity tested next depends on that call:
        // from initial state i2 is 16 + 75 = 91, odd, and the hash is returned.
        val hashCode = message.hashCode()
        val i2 = stateB + 75
        stateA = i2 % 128
        if (i2 % 2 != 0) {
            return hashCode
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0f, 0f) is 0, so the subtracted sign is 0 and the key is 39937.
        val key = 39937 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
        val result = arrayOfNulls<Any>(1)
        decryptString("", key, result)
        // The decrypted prefix is placed in front of the current message.
        val s = (result[0] as String).intern() + message + ""
        val i = stateB + 33
        stateA = i % 128
        return s
    }

    override fun equals(other: Any?): Boolean {
        var hint = stateA
        val i = hint + 55
        var i1 = i % 128
        stateB = i1
        if (this !== other) {
            // For a non-CaptureException the result is not fixed but follows the parity of the
            // updated counter.
            if (other !is CaptureException) {
                i1 += 13
                stateA = i1 % 128
                return i1 % 2 == 0
            }
            // Two instances with the same message compare equal, which matches hashCode being
            // taken from the message.
            if (message != other.message) {
                val i3 = stateB + 53
                val i4 = i3 % 128
                stateA = i4
                val i6 = i4 + 85
                stateB = i6 % 128
                if (i6 % 2 == 0) {
                    return false
                }
                throw NullPointerException()
            }
            return true
        }

        hint += 69
        stateB = hint % 128
        return true
    }

    public fun setMessage(newMessage: String) {
        val i = stateA + 39
        stateB = i % 128
        updateMessage(newMessage)
        val i2 = stateA + 35
        stateB = i2 % 128
        // When i2 is odd, the integer division by zero throws ArithmeticException after the
        // message has already been replaced.
        if (i2 % 2 != 0) {
            36 / 0
        }
    }

    private fun updateMessage(newMessage: String) {
        val i = stateB + 13
        stateA = i % 128
        this.messageText = newMessage
        val i2 = stateB + 3
        stateA = i2 % 128
    }

    public companion object {
        // Rolling counters whose parity decides between the normal path and a thrown exception.
        private var stateA: Int = 1
        private var stateB: Int = 0
        /**
         * nextStateA and prevStateA are advanced only inside decryptString, separately from stateA
         * and stateB.
         */
        private var nextStateA: Int = 0
        private var prevStateA: Int = 1

        /**
         * Each decrypted value is XORed with this key combined with a fixed mask.
         */
        private var keyLong: Long = 3643526885444837183L
        /**
         * Never null here, so decodeString skips its null branch.
         */
        private val decodeTable: ByteArray? = byteArrayOf()
        private val decodeSeed: Int = 247

        // Decrypts a string char by char through methods that are loaded and cached at runtime.
        private fun decryptString(s: String?, key: Int, result: Array<Any?>) {
            val source: Any?
            if (s != null) {
                val i = nextStateA + 121
                prevStateA = i % 128
                if (i % 2 == 0) {
                    s.toCharArray()
                    throw NullPointerException()
                }
                source = s.toCharArray()
            } else {
                source = s
            }

            // A null s leaves source null, and this cast then fails before any decryption.
            val chars = source as CharArray
            val state = CipherState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // Nothing in this loop writes state.index; it moves forward only through the
            // reflectively invoked advance method.
            while (state.index < chars.size) {
                val index = state.index
                val i = nextStateA + 3
                prevStateA = i % 128
                val c = chars[index]
                val methodCache = ClassProvider.methodCache
                val longValue: Long
                try {
                    // The method is loaded and resolved only on a cache miss, then stored so later
                    // characters and later calls reuse it.
                    var method: Any? = methodCache.get(1773614294)
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val i2 = 1151 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        val i3 = 62 - ExpandableListView.getPackedPositionType(0L)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ClassProvider.loadClass(i2, i3,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 15668).toChar()) as Class<*>
                        // decodeSeed and 1 is 1 for 247, so b is 1 and b1 is 0, giving count 0 and
                        // a single-byte name.
                        val b = (decodeSeed and 1).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, b1.toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methodCache.put(1773614294, method)
                    }
                    longValue = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so its cause is rethrown to surface the original
                    // error.
                    throw e.cause ?: e
                }
                // The whole string is ciphered before any character is produced, so values holds
                // one long per input character.
                values[index] = longValue xor (keyLong xor 0xf21dcc7894fc6d17UL.toLong())
                try {
                    var advance: Any? = methodCache.get(1323580577)
                    if (advance == null) {
                        val cls = ClassProvider.loadClass((ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                + 2589, 27 - KeyEvent.getModifierMetaStateMask().toByte(),
                                TextUtils.getOffsetAfter("", 0).toChar()) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, b1.toInt(), name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1323580577, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i2 = prevStateA + 39
                nextStateA = i2 % 128
            }

            // The second pass reuses the same CipherState, resetting index and relying again on
            // the advance method to end the loop.
            val decrypted = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // Only the low 16 bits of each long survive the Int-then-Char conversion.
                decrypted[index] = values[index].toInt().toChar()
                try {
                    val methodCache = ClassProvider.methodCache
                    // Same cache key as the first pass, so this normally finds the method already
                    // stored there.
                    var advance: Any? = methodCache.get(1323580577)
                    if (advance == null) {
                        val i = View.MeasureSpec.makeMeasureSpec(0, 0) + 2589
                        val i1 = 28 - TextUtils.getOffsetAfter("", 0)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val cls = ClassProvider.loadClass(i, i1,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, b1.toInt(), name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1323580577, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The caller reads the decrypted text from slot 0 of the array it passed in.
            result[0] = String(decrypted)
        }

        // Builds a short string from the decode table, starting from the given seed value.
        private fun decodeString(start: Int, offset: Byte, count: Int, result: Array<Any?>) {
            val table = decodeTable
            var value = start + 103
            // Output length is always odd: count 0 gives 1 byte and count 2 gives 5.
            val size = count * 2 + 1
            var index = offset * 4 + 4
            val bytes = ByteArray(size)
            var position = 0
            // When the table is null the start value is rewritten from the index before the loop,
            // and the first table read would then throw.
            if (table == null) {
                value = -value + index
                index++
            }
            while (true) {
                bytes[position] = value.toByte()
                // With size 1 the loop returns after writing the first byte and never reads the
                // table.
                if (++position == size) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is the previous value minus the next table entry, narrowed to
                // a byte on the next write.
                value = -table!![index] + value
                index++
            }
        }
    }
}
