/*
 * Holds a label and an enabled flag, with equals and hashCode built from both, and builds toString
 * text around two strings rebuilt at runtime by decode. decode gets helper methods by reflection
 * through ReflectionCache, caching each Method under a fixed integer key so the class lookup runs
 * only when that key is missing. It then derives a length and the characters from the companion
 * tables and seeds. decodeKey supplies the helper method names from keyBytes. Every member also
 * advances the shared companion counters modulo 128, and their parity picks branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

data class LabeledFlag(
    private val label: String,
    private val enabled: Boolean,
){
    /**
     * These counters, seeds and tables are plain mutable vars shared by every instance and thread,
     * so any call on any instance changes the values other calls see.
     */
    companion object {
        /**
         * Used as an AND or XOR mask on table entries and seeds; toInt keeps only the low 32 bits
         * and toByte the low 8, so only its low bits reach any result.
         */
        private const val MASK = 0x24b86a7566065f57L
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var counterA: Int = 0
        private var counterB: Int = 1
        private val keyBytes: ByteArray? = byteArrayOf()
        private val keyLength: Int = 226
        private var seedA: Int = 874005584
        private var seedB: Int = 1711693645
        private var seedC: Int = 1834935002
        private var dataBytes: ByteArray? = byteArrayOf()
        private var dataShorts: ShortArray? = null

        // Rebuilds an obfuscated string and stores it in out[0].
        private fun decode(seed: Int, offset: Int, key: Int, mask: Byte, shift: Short, out: Array<Any?>) {
            val state = DecoderState()
            val builder = StringBuilder()
            val seedValue = seedB
            var length: Int = try {
                // The same cache key is used again by the fallback index lookup, so both paths
                // share one resolved Method.
                var method = ReflectionCache.methodCache[-1088808784]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        1151 - ExpandableListView.getPackedPositionType(0L), 61 - TextUtils.indexOf("", '0', 0, 0),
                        (15669 - View.MeasureSpec.getSize(0)).toChar()
                    ) as Class<*>
                    method = type.getMethod(decodeKey(-1, 0, 5), Int::class.java, Int::class.java)
                    ReflectionCache.methodCache[-1088808784] = method
                }
                (method as Method).invoke(null, seed, seedValue) as Int
            } catch (th: Throwable) {
                // Method.invoke wraps anything the helper throws in InvocationTargetException, so
                // the cause is rethrown to surface the helper's own exception.
                throw th.cause ?: th
            }
            val lookupFailed = if (length == -1) 1 else 0
            if (lookupFailed != 0) {
                // When dataBytes exists, each byte is run through a second cached reflective
                // one-int helper into a new array of the same size.
                var bytes = dataBytes
                if (bytes != null) {
                    val size = bytes.size
                    val mapped = ByteArray(size)
                    val next = stateA + 63
                    stateB = next % 128
                    for (index in 0 until size) {
                        val value = bytes[index]
                        val mappedValue = try {
                            var method = ReflectionCache.methodCache[-420608873]
                            if (method == null) {
                                val pidPart = (android.os.Process.myPid() shr 22) + 2838
                                val timeout = ViewConfiguration.getZoomControlsTimeout()
                                val timeout2 = ViewConfiguration.getZoomControlsTimeout()
                                val type = ReflectionCache.loadClass(
                                    pidPart, timeout.compareTo(0L) + 26,
                                    (timeout2.compareTo(0L) + 12528).toChar()
                                ) as Class<*>
                                method = type.getMethod(decodeKey(-1, 0, 0), Int::class.java)
                                ReflectionCache.methodCache[-420608873] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        mapped[index] = mappedValue
                    }
                    bytes = mapped
                }
                // With byte tables present, the length is one dataBytes entry, at an index the
                // reflective helper returns for offset and seedC, combined with seedB. The parity
                // of the counter step picks an AND-masked branch or an XOR-masked branch.
                if (bytes != null) {
                    val next = stateA + 89
                    stateB = next % 128
                    val value: Byte
                    val extra: Long
                    if (next % 2 == 0) {
                        val source = dataBytes
                        val seedValue2 = seedC
                        val index = try {
                            var method = ReflectionCache.methodCache[-1088808784]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    1151 - View.resolveSize(0, 0),
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 62,
                                    (15669 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                                ) as Class<*>
                                method = type.getMethod(decodeKey(-1, 0, 5), Int::class.java, Int::class.java)
                                ReflectionCache.methodCache[-1088808784] = method
                            }
                            (method as Method).invoke(null, offset, seedValue2) as Int
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        value = (source!![index].toLong() and MASK).toInt().toByte()
                        extra = seedB % 2645981833535577943L
                    } else {
                        val source = dataBytes
                        val seedValue2 = seedC
                        val index = try {
                            var method = ReflectionCache.methodCache[-1088808784]
                            if (method == null) {
                                val first = 1151 - Color.red(0)
                                val second = 62 - TextUtils.indexOf("", "")
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val type = ReflectionCache.loadClass(
                                    first, second,
                                    (15670 - elapsedCpuTime.compareTo(0L)).toChar()
                                ) as Class<*>
                                method = type.getMethod(decodeKey(-1, 0, 5), Int::class.java, Int::class.java)
                                ReflectionCache.methodCache[-1088808784] = method
                            }
                            (method as Method).invoke(null, offset, seedValue2) as Int
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        value = (source!![index].toLong() xor MASK).toInt().toByte()
                        extra = seedB.toLong() xor MASK
                    }
                    // Truncating to Byte keeps the length in -128..127; zero or below skips all
                    // character building, so out[0] receives the still empty builder.
                    length = (value + extra.toInt()).toByte().toInt()
                } else {
                    // Without byte tables, the length is read from dataShorts at offset shifted by
                    // the masked seedC, added to the masked seedB and truncated to Short.
                    length = ((dataShorts!![offset + (seedC.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (seedB.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // Reading starts near the end of the segment and position is decremented for each
                // character, so the table is walked backwards from offset + length - 2 plus the
                // masked seedC.
                val position = offset + length - 2 + (seedC.toLong() xor MASK).toInt()
                val adjust: Int
                if (lookupFailed != 0) {
                    val next = stateA + 67
                    stateB = next % 128
                    // The extra step of 1 applies only on the fallback path, and only when the
                    // counter step is odd.
                    adjust = if (next % 2 != 0) 1 else 0
                } else {
                    adjust = 0
                }
                state.position = position + adjust
                val seedValue3 = seedA
                // This helper receives the state, key, seedA and the builder and returns the
                // builder; the first character appended is whatever state.current holds once it
                // returns.
                val result = try {
                    var method = ReflectionCache.methodCache[-773666553]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            threadTime.compareTo(-1L) + 2916, 29 - Color.blue(0),
                            (View.MeasureSpec.getSize(0) + 31083).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            decodeKey(-1, 0, 1), Any::class.java, Int::class.java, Int::class.java, Any::class.java
                        )
                        ReflectionCache.methodCache[-773666553] = method
                    }
                    (method as Method).invoke(null, state, key, seedValue3, builder)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = dataBytes
                if (bytes != null) {
                    val size = bytes.size
                    val mapped = ByteArray(size)
                    for (index in 0 until size) {
                        mapped[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                    }
                    val next = stateB + 99
                    stateA = next % 128
                    bytes = mapped
                }
                // useBytes is 1 only when dataBytes exists and the counter step is odd; otherwise
                // the loop reads characters from dataShorts.
                val useBytes: Int
                if (bytes != null) {
                    val next = stateA + 59
                    stateB = next % 128
                    useBytes = if (next % 2 != 0) 1 else 0
                } else {
                    useBytes = 0
                }
                // One character is already appended, so count starts at 1 and the loop adds length
                // - 1 more. For example, length 3 adds two characters. Each is the previous
                // character's code plus the table entry with shift added and XORed with mask;
                // previous 'A' (65) plus a term of 2 gives 'C' (67).
                state.count = 1
                while (state.count < length) {
                    val next = stateB + 87
                    var counter = next % 128
                    stateA = counter
                    if (next % 2 != 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    if (useBytes == 0) {
                        // Short entries keep 16 bits after shift is added, while byte entries keep
                        // 8, so the step added to each character is limited to that width before
                        // the XOR.
                        val value = (dataShorts!![state.position--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (dataBytes!![state.position--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                        // Only the byte path moves stateB inside the loop.
                        counter += 15
                        stateB = counter % 128
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a reflective method name from the key table; each byte becomes one char with a zero high byte.
        private fun decodeKey(start: Byte, size: Byte, base: Byte): String {
            val source = keyBytes
            val length = size * 3 + 1
            var value = 110 - base
            var index = start + 4
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            // With a null table the first value becomes index + last instead of 110 - base.
            if (source == null) {
                value = index + last
            }
            while (true) {
                index++
                result[position] = value.toByte()
                if (position == last) {
                    // The 0xff mask maps negative bytes to chars 128..255 rather than
                    // sign-extending them.
                    return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                }
                val step = source!![index]
                position++
                value += step
            }
        }
    }

    /**
     * Apart from the counter updates, equality is checked in order: identity, then type, then
     * label, then enabled.
     */
    override fun equals(other: Any?): Boolean {
        var current = counterA
        val first = current + 43
        counterB = first % 128
        if (this === other) {
            return true
        }
        // A different type returns false after both counters are shifted.
        if (other !is LabeledFlag) {
            current += 15
            counterB = current % 128
            counterA = (counterB + 101) % 128
            return false
        }
        if (label != other.label) {
            val next = counterA + 89
            counterB = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        return enabled == other.enabled
    }

    /**
     * Label hash times 31, plus 1 when enabled, so it uses the same two fields as equals; for
     * example, a label hash of 2 with enabled set gives 63.
     */
    override fun hashCode(): Int {
        counterB = (counterA + 27) % 128
        val result = label.hashCode() * 31
        var flag = if (enabled) 1 else 0
        if (flag != 0) {
            counterB = (counterA + 99) % 128
            flag = 1
        }
        val hash = result + flag
        counterB = (counterA + 77) % 128
        return hash
    }

    /**
     * Both writes to counterA use the same snapshot of counterB, so only (counterB + 111) % 128
     * remains.
     */
    fun isEnabled(): Boolean {
        val current = counterB
        counterA = (current + 117) % 128
        val value = enabled
        counterA = (current + 111) % 128
        return value
    }

    /**
     * The result depends on counterB: when counterB + 99 is even the label is returned, otherwise
     * NullPointerException is thrown. For example, counterB 1 gives 100, which returns.
     */
    fun labelValue(): String {
        val current = counterB
        counterA = (current + 1) % 128
        val value = label
        val next = current + 99
        counterA = next % 128
        if (next % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * The text is the first decoded piece, then label, then the second decoded piece, then enabled
     * and a closing parenthesis. Both pieces come from decode, with arguments computed from
     * platform calls.
     */
    override fun toString(): String {
        val head = arrayOfNulls<Any>(1)
        decode(
            -27 - View.MeasureSpec.getSize(0), -190365117 + AndroidCharacter.getMirror('0').code,
            -1377704627 + TextUtils.lastIndexOf("", '0'), (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(),
            (37 - Color.alpha(0)).toShort(), head
        )
        // intern makes equal rebuilt pieces share one pooled String instance.
        val prefix = (head[0] as String).intern()
        // The sign of the scroll friction maps to 1, 0 or -1 and shifts the offset passed to the
        // second decode.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val tail = arrayOfNulls<Any>(1)
        decode(
            -27 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 190365035,
            TextUtils.getTrimmedLength("") - 1377704667,
            Color.alpha(0).toByte(), (106 - View.MeasureSpec.getSize(0)).toShort(), tail
        )
        val text = prefix + label + (tail[0] as String).intern() + enabled + ")"
        // The text is returned only when counterA + 73 is odd; an even sum throws
        // NullPointerException instead.
        val next = counterA + 73
        counterB = next % 128
        if (next % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }
}
