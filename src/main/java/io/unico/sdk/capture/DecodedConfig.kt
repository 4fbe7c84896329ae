/*
 * Holds a label with an optional source and bitmap, and gives the class equality, hashing and a
 * text form. toString builds its text from three fragments made by decodeString. Each fragment
 * comes from two helper methods that are looked up by reflection, with buildString producing the
 * method names from keyData and ReflectionCache keeping each found Method under an integer key.
 * The companion object holds key material, set once in its init block, and counters that are
 * shared by all instances and are updated by equals, hashCode and toString as they run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * equals and hashCode both read all three properties; source and bitmap default to null.
 */
class DecodedConfig(
    val label: String,
    val source: SourceType? = null,
    val bitmap: BitmapInfo? = null
) {
    companion object {
        private var keyData: ByteArray? = null
        private var keyBase = 0

        // Rolling counters threaded through the control flow of this class.
        private var stateIndex = 0
        private var stateStep = 1
        /**
         * These counters are only written and used to compute each other, so they never change
         * what any method returns.
         */
        private var counterA = 0
        private var counterB = 1

        /**
         * Every long produced in decodeString is XORed with this value after it has been XORed
         * with a fixed constant.
         */
        private var keyMask: Long = -4863587074771600251L

        init {
            keyData = byteArrayOf()
            keyBase = 86
        }

        // Builds a method name from keyData, starting at the given offsets.
        private fun buildString(s: Short, i: Int, b: Byte, os: Array<Any?>) {
            // Worked start: with i = 0 the first byte is 104, with b = 0 the data index starts at
            // 3, and with s = 0 the length is 1.
            var value = 104 - i
            var dataIndex = 3 - b * 3
            val length = 1 - s * 3
            val data = keyData
            val out = ByteArray(length)
            val last = length - 1
            var pos = 0
            if (data == null) {
                value += dataIndex
            }
            // Each pass writes the current running value, then adds the next keyData byte, so
            // every output byte is the sum of the start value and the deltas read so far.
            while (true) {
                out[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    // ISO_8859_1 maps each byte to the char with the same code, 0 to 255, one to
                    // one.
                    os[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                dataIndex++
                value += data!![dataIndex]
                pos = next
            }
        }

        // Decodes an encoded string through reflectively loaded helpers and stores it in os[0].
        private fun decodeString(s: String, offset: Int, os: Array<Any?>) {
            // stateStep is never reassigned from 1, so start is 66, which is even, and no
            // exception is thrown here.
            val start = stateStep + 65
            stateIndex = start % 128
            if (start % 2 != 0) {
                throw NullPointerException()
            }
            val cs: CharArray = s.toCharArray()
            val state = DecoderState()
            state.key = offset
            val size = cs.size
            val ls = LongArray(size)
            state.index = 0
            // Nothing in this loop increments state.index, so the loop depends on the invoked
            // helpers to advance it.
            while (state.index < cs.size) {
                val index = state.index
                val c = cs[index]
                val longValue: Long
                try {
                    // The Method is resolved once and cached under this key, so later calls skip
                    // class loading and the name lookup.
                    var method = ReflectionCache.methodCache[1773614294]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1151 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            62 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (15669 - (android.os.Process.myTid() shr 22)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(b.toShort(), b1.toInt(), b1, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(1773614294, method)
                    }
                    longValue = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps the helper's failure in InvocationTargetException;
                    // rethrowing the cause lets callers see the original exception.
                    throw e.cause ?: e
                }
                ls[index] = longValue xor (keyMask xor 0xf21dcc7894fc6d17uL.toLong())
                try {
                    var method = ReflectionCache.methodCache[1323580577]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2589 - Color.red(0),
                            28 - View.MeasureSpec.getMode(0),
                            KeyEvent.normalizeMetaState(0).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(b.toShort(), b1.toInt(), (b1 - 1).toByte(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass keeps only the low 16 bits of each long, through toInt and then
            // toChar.
            val cs2 = CharArray(size)
            // The index is reset so that the second pass starts again at 0.
            state.index = 0
            while (state.index < cs.size) {
                val index = state.index
                cs2[index] = ls[index].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache[1323580577]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2588 - ExpandableListView.getPackedPositionChild(0L),
                            28 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(b.toShort(), b1.toInt(), (b1 - 1).toByte(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val str = String(cs2)
            // With stateStep at 1, end is 6, which is even, so the decoded string is stored and
            // the method returns.
            val end = stateStep + 5
            stateIndex = end % 128
            if (end % 2 == 0) {
                os[0] = str
                return
            }
            throw NullPointerException()
        }
    }

    /**
     * label is compared by value, source by reference and bitmap with equals; any object that is
     * not a DecodedConfig gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            counterA = (counterB + 41) % 128
            return true
        }
        if (other is DecodedConfig) {
            if (label != other.label) {
                counterB = (counterA + 47) % 128
                return false
            }
            if (source !== other.source) {
                counterB = (counterA + 119) % 128
                return false
            }
            if (bitmap == other.bitmap) {
                counterB = (counterA + 119) % 128
                return true
            }
        }
        return false
    }

    /**
     * Example: a label hash of 1 with a null source and a null bitmap gives (31 + 0) * 31 + 0 =
     * 961.
     */
    override fun hashCode(): Int {
        counterA = (counterB + 3) % 128
        val labelHash = label.hashCode() * 31
        val sourceHash: Int
        if (source == null) {
            counterB = (counterA + 113) % 128
            counterA = (counterB + 69) % 128
            sourceHash = 0
        } else {
            sourceHash = source.hashCode()
            counterB = (counterA + 61) % 128
        }
        return (labelHash + sourceHash) * 31 + (bitmap?.hashCode() ?: 0)
    }

    override fun toString(): String {
        // elapsedRealtime counts milliseconds since boot, so sign is normally 1 and the offset is
        // 38083.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val sign = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        val first = arrayOfNulls<Any>(1)
        decodeString("", sign + 38082, first)
        // intern returns the canonical instance of each decoded fragment.
        val s = (first[0] as String).intern()
        val description = label
        val second = arrayOfNulls<Any>(1)
        // A shift right by 16 gives 0 for any timeout below 65536 ms, so the offset is normally
        // 18959.
        decodeString("", 18959 - (ViewConfiguration.getDoubleTapTimeout() shr 16), second)
        val s2 = (second[0] as String).intern()
        val sourceText = source.toString()
        val third = arrayOfNulls<Any>(1)
        decodeString("", 44087 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), third)
        // A null source or bitmap appears as the text null, because Kotlin's Any?.toString and
        // string templates render null that way.
        val s3 = s + description + s2 + sourceText + (third[0] as String).intern() + bitmap + ""
        counterA = (counterB + 95) % 128
        return s3
    }
}
