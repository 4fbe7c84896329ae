/*
 * Supplies the CaptureDependency registered in DependencyContainer, either directly through
 * resolveReferrer or as a Function0 through invoke. When none is registered, resolveReferrer
 * builds an error text with decryptString and throws it inside a CaptureException. decryptString
 * gets a character count and reads masked table entries through static methods that
 * ReflectionLoader loads by number and methodCache keeps after the first lookup. decodeChars
 * produces the names of those methods from encodedData. The object's mutable fields are shared by
 * every call: KEY unmasks the stored values and tables, and the counters are kept in 0..127 by %
 * 128.
 */
package io.unico.liveness.facetec

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureException

import io.unico.sdk.capture.CaptureDependency
import io.unico.sdk.capture.DecoderState
import io.unico.sdk.capture.DependencyContainer
import io.unico.sdk.capture.ReflectionLoader

import java.lang.reflect.Method

internal object CaptureDependencyProvider : Function0<CaptureDependency> {
    /**
     * A 64-bit mask XORed with hintValue, seedY and each table entry before use; after toInt,
     * toShort or toByte only its low bits take part.
     */
    private val KEY = 0x24b86a7566065f57L

    /**
     * Source bytes of decodeChars, read as a running difference from the base value; its size,
     * narrowed, is also the base when the name of the four-argument method is built.
     */
    private var encodedData: ByteArray? = byteArrayOf()

    private var dataSeed: Int = 208

    // Obfuscation counters; they only steer the opaque branches below.
    private var stateIndexA: Int = 0

    private var stateIndexB: Int = 1

    private var guardIndex: Int = 0

    private var guardCount: Int = 1

    /**
     * Passed as one argument of the four-argument method that yields the first character of each
     * decoded string.
     */
    private var seedX: Int = -277151134

    /**
     * Given to the count method on entry and, masked with KEY, added to each count read from a
     * table.
     */
    private var seedY: Int = 1711693644

    /**
     * Masked with KEY, this is the fixed shift from offset to the table entry that holds a
     * string's count.
     */
    private var hintValue: Int = 987147852

    /**
     * A byte table for the decoder; when it is non-null it is used in place of shortTable for both
     * the fallback count and the characters.
     */
    private var drawableBytes: ByteArray? = byteArrayOf()

    /**
     * A 16-bit table read when drawableBytes is null; entries are unmasked with KEY and then
     * narrowed.
     */
    private var shortTable: ShortArray? = null

    /**
     * Seeds guardIndex from guardCount: with guardCount 1 it becomes 50 % 128 = 50.
     */
    init {
        val step = guardCount + 49
        guardIndex = step % 128
    }

    // Decodes an obfuscated string through reflectively loaded helper methods.
    @JvmStatic
    private fun decryptString(selector: Int, offset: Int, seed: Int, mask: Byte, delta: Short, out: Array<Any?>) {
        // state carries the running index and the previous and current characters between the
        // steps below; builder collects the output.
        val state = DecoderState()
        val builder = StringBuilder()
        val currentSeedY = seedY
        // The count comes from a static (Int, Int) -> Int method loaded by number and cached under
        // a fixed key, so the class lookup and decodeChars run only on a cache miss.
        var count: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = currentSeedY
            args[0] = selector
            val cache = ReflectionLoader.methodCache
            var method = cache[-1088808784]
            if (method == null) {
                val type = ReflectionLoader.loadClass(
                    1151 - (ViewConfiguration.getTouchSlop() shr 8),
                    62 - View.MeasureSpec.getSize(0),
                    (15668 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                ) as Class<*>
                method = type.getMethod(
                    decodeChars(0, 0, 0),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                cache.put(-1088808784, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Reflection wraps the target's exception, so its cause is rethrown to surface the
            // original error; an exception without a cause is rethrown as is.
            throw e.cause ?: e
        }

        // A count of -1 means the count must be read from a table; negative then stays 1, and the
        // start index is computed with it.
        val negative = if (count == -1) 1 else 0
        if (negative != 0) {
            var counter = stateIndexA
            val next = counter + 99
            stateIndexB = next % 128
            // A non-null byte table is first mapped through a one-argument byte method into a
            // fresh array; a null table goes straight to the shortTable path.
            var bytes = drawableBytes
            if (bytes != null) {
                counter += 9
                stateIndexB = counter % 128
                val length = bytes.size
                val decoded = ByteArray(length)
                var index = 0
                while (index < length) {
                    val step = stateIndexA + 123
                    stateIndexB = step % 128
                    if (step % 2 == 0) {
                        val value = bytes[index]
                        val decodedValue = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionLoader.methodCache
                            var method = cache[-420608873]
                            if (method == null) {
                                val type = ReflectionLoader.loadClass(
                                    TextUtils.lastIndexOf("", '0') + 2839,
                                    ExpandableListView.getPackedPositionChild(0L) + 28,
                                    (12529 - (Process.myTid() shr 22)).toChar()
                                ) as Class<*>
                                method = type.getMethod(decodeChars(0, 0, 5), Int::class.javaPrimitiveType)
                                cache.put(-420608873, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedValue
                        index = index shl 1
                        continue
                    }
                    val value = bytes[index]
                    val decodedValue = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionLoader.methodCache
                        var method = cache[-420608873]
                        if (method == null) {
                            val type = ReflectionLoader.loadClass(
                                2838 - (Process.myTid() shr 22),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 27,
                                (View.resolveSize(0, 0) + 12529).toChar()
                            ) as Class<*>
                            method = type.getMethod(decodeChars(0, 0, 5), Int::class.javaPrimitiveType)
                            cache.put(-420608873, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = decodedValue
                    index++
                }
                bytes = decoded
            }
            if (bytes == null) {
                // Without bytes: the entry at offset plus the masked hint, unmasked, plus the
                // masked seedY, narrowed to Short, is the count.
                count = ((shortTable!![offset + (hintValue.toLong() xor KEY).toInt()].toLong() xor KEY).toInt()
                    .toShort() + (seedY.toLong() xor KEY).toInt()).toShort().toInt()
            } else {
                // With bytes: the count method maps (offset, hintValue) to an index, and the
                // unmasked byte there plus the masked seedY, narrowed to Byte, is the count.
                val staticBytes = drawableBytes
                val currentHint = hintValue
                val index = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = currentHint
                    args[0] = offset
                    val cache = ReflectionLoader.methodCache
                    var method = cache[-1088808784]
                    if (method == null) {
                        val type = ReflectionLoader.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1151,
                            61 - TextUtils.indexOf("", '0', 0),
                            (15669 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            decodeChars(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-1088808784, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                count = ((staticBytes!![index].toLong() xor KEY).toInt().toByte() + (seedY.toLong() xor KEY).toInt())
                    .toByte().toInt()
            }
        }

        // A count of zero or less leaves builder empty, so the caller receives an empty string.
        if (count > 0) {
            // The start index is offset plus the count minus two, plus the masked hint and the -1
            // flag; later characters are read downward from it.
            state.index = offset + count - 2 + (hintValue.toLong() xor KEY).toInt() + negative
            val currentSeedX = seedX
            // The first character comes from a four-argument method given state, seed, seedX and
            // builder; its result is cast back to StringBuilder and state.current is appended to
            // it.
            val target = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = currentSeedX
                args[1] = seed
                args[0] = state
                val cache = ReflectionLoader.methodCache
                var method = cache[-773666553]
                if (method == null) {
                    val first = TextUtils.indexOf("", '0', 0) + 2918
                    val scale = TypedValue.complexToFloat(0)
                    val type = ReflectionLoader.loadClass(
                        first,
                        29 - (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1),
                        (31083 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                    ) as Class<*>
                    val name = decodeChars(0, 0, encodedData!!.size.toByte().toShort())
                    method = type.getMethod(
                        name,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache.put(-773666553, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            // This masked copy only decides, by being non-null, which table the loop reads; the
            // loop itself unmasks entries of drawableBytes one at a time.
            var bytes = drawableBytes
            if (bytes != null) {
                val length = bytes.size
                val decoded = ByteArray(length)
                for (i in 0 until length) {
                    decoded[i] = (bytes[i].toLong() xor KEY).toInt().toByte()
                }
                bytes = decoded
            }
            val useBytes: Int
            if (bytes != null) {
                val step = stateIndexB + 123
                stateIndexA = step % 128
                useBytes = 1
            } else {
                useBytes = 0
            }
            // Each later character is the previous one plus ((entry + delta), narrowed, XOR mask):
            // previous 65, entry 3, delta 0 and mask 0 give 68. The loop runs count - 1 times
            // because the first character is already in builder.
            state.position = 1
            while (state.position < count) {
                if (useBytes == 0) {
                    val value = (shortTable!![state.index--].toLong() xor KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (drawableBytes!![state.index--].toLong() xor KEY).toInt().toByte()
                    state.current = (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.position++
                val step = stateIndexB + 79
                stateIndexA = step % 128
            }
        }
        // The result leaves through out[0], which resolveReferrer reads as a String.
        out[0] = builder.toString()
    }

    /**
     * Builds a method name from encodedData: the result has count * 4 + 1 bytes, and start sets
     * the read position, 4 for start 0 and 0 for start 1.
     */
    @JvmStatic
    private fun decodeChars(count: Byte, start: Short, base: Short): String {
        val position = 4 - start * 4
        val length = count * 4 + 1
        val source = encodedData
        // The first byte is base + 105; each later byte subtracts the next source byte from the
        // previous one, so base 0 with source bytes 2 and 3 gives 105, 103, 100.
        var value = base + 105
        val result = ByteArray(length)
        var written: Int
        var readIndex: Int
        // With no source, reading starts one past the position, and the first value becomes
        // position minus length.
        if (source == null) {
            readIndex = position + 1
            written = 0
            value = -length + position
        } else {
            written = 0
            readIndex = position
        }
        while (true) {
            val next = written + 1
            result[written] = value.toByte()
            // Stops once length bytes are written, so count 0 returns a single character without
            // reading the source.
            if (next == length) {
                // Each byte becomes one char with a zero high byte.
                return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
            }
            val current = source!![readIndex]
            readIndex++
            written = next
            value = -current + value
        }
    }

    /**
     * Returns the registered CaptureDependency, or throws a CaptureException whose message is the
     * class's simple name followed by a decoded suffix.
     */
    fun resolveReferrer(): CaptureDependency {
        val found = DependencyContainer.getOrNull(CaptureDependency::class)
        if (found != null) {
            val dependency = found as CaptureDependency
            val current = guardCount
            val first = current + 55
            guardIndex = first % 128
            val second = current + 83
            guardIndex = second % 128
            if (second % 2 != 0) {
                // Opaque branch: deliberately throws ArithmeticException.
                92 / 0
                return dependency
            }
            return dependency
        }
        val prefix = CaptureDependency::class.simpleName
        // The decoder arguments are platform values, shifted or offset by fixed constants.
        val selector = (ViewConfiguration.getLongPressTimeout() shr 16) - 28
        val offset = KeyEvent.getModifierMetaStateMask().toByte() - 1557196985
        val seed = (Process.myPid() shr 22) + 1988272875
        val mask = (ViewConfiguration.getEdgeSlop() shr 16).toByte()
        val delta = Color.alpha(0).toShort()
        val out = arrayOfNulls<Any>(1)
        decryptString(selector, offset, seed, mask, delta, out)
        // intern returns the canonical String instance of the decoded suffix before it is
        // concatenated.
        throw CaptureException(prefix + (out[0] as String).intern())
    }

    /**
     * Lets the provider be passed where a no-argument factory of CaptureDependency is expected; an
     * exception from resolveReferrer propagates unchanged.
     */
    override fun invoke(): CaptureDependency {
        val first = guardCount + 3
        guardIndex = first % 128
        // The counters are updated before and after the lookup, and % 128 keeps each in 0..127.
        val dependency = resolveReferrer()
        val second = guardIndex + 117
        guardCount = second % 128
        if (second % 2 == 0) {
            // Opaque branch: deliberately throws ArithmeticException.
            86 / 0
            return dependency
        }
        return dependency
    }
}
