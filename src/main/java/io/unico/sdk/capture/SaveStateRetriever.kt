/*
 * Supplies a StateRepository on demand: calling the object looks up SaveState through
 * ServiceLocator and wraps it in a new DefaultStateRepository. If no SaveState is registered, it
 * throws CaptureException with a message built by decodeText. decodeText offsets each character,
 * maps it through a reflective helper keyed by dispatchHint, then optionally rotates and reverses
 * the text. Helper Methods are cached in ReflectionLoader.methodCache, and both loops share the
 * advance helper under key 2129394492. init must run first, since it sets dispatchHint and
 * encodedBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

private object SaveStateRetriever : () -> Any? {

    /* encrypted data */
    private var encodedBytes: ByteArray? = null

    private var encodedSeed: Int = 0

    private var dispatchHint: Int = 0
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var stateA: Int = 0
    private var stateB: Int = 1

    init {
        initEncoded()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initHint()
        // stateB is 1 here, so step is 32 and stateA becomes 32; 32 is even, so the check does not
        // throw.
        val step = stateB + 31
        stateA = step % 128
        if (step % 2 != 0) throw NullPointerException()
    }

    /**
     * Decodes length characters of encoded into result[0]. Each character has offset added and is
     * then mapped by a helper that receives the code and dispatchHint. The output is then rotated
     * left by rotation and, if reverse is set, reversed.
     */
    private fun decodeText(offset: Int, encoded: String?, reverse: Boolean, rotation: Int, length: Int, result: Array<Any?>) {
        val chars = encoded?.toCharArray()
        val state = RotationCipherState()
        var output = CharArray(length)
        // The reflective step advances state.position.
        state.position = 0
        while (true) {
            val position = state.position
            if (position >= length) break
            val source = chars!![position]
            state.current = source
            val c = (offset + source.code).toChar()
            output[position] = c
            val hint = dispatchHint
            val cache = ReflectionLoader.methodCache
            val decoded = try {
                var method = cache[1734737886]
                if (method == null) {
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val loaded = ReflectionLoader.loadClass((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 1358,
                            TextUtils.getOffsetAfter("", 0) + 51, (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                    val low: Byte = 0
                    val high = (low - 1).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    // The helper's name comes from decodeChunk and is not written as a literal.
                    decodeChunk(low, high.toInt(), (high + 1).toByte(), name)
                    val intType = Int::class.javaPrimitiveType
                    method = loaded.getMethod(name[0] as String, intType, intType)
                    cache.put(1734737886, method)
                }
                (method as Method).invoke(null, c.code, hint) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            output[position] = decoded
            // Nothing else in this loop changes position, so this call is the only thing that ends
            // the loop.
            try {
                var method = cache[2129394492]
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    method = (ReflectionLoader.loadClass(3226 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                            KeyEvent.normalizeMetaState(0) + 36,
                            (28787 - TextUtils.indexOf("", "", 0, 0)).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                    cache.put(2129394492, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val step = counterA + 47
            counterB = step % 128
        }
        // Rotates left by shift, so the first shift characters move to the end. For length 28 and
        // rotation 21, output[0..6] takes copy[21..27]. rotation must not exceed length, or
        // arraycopy throws.
        if (rotation > 0) {
            val step = counterA + 59
            counterB = step % 128
            state.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(output, 0, copy, 0, length)
            val firstShift = state.shift
            System.arraycopy(copy, 0, output, length - firstShift, firstShift)
            val secondShift = state.shift
            System.arraycopy(copy, secondShift, output, 0, length - secondShift)
        }
        if (reverse) {
            val step = counterA + 99
            counterB = step % 128
            val reversed = CharArray(length)
            state.position = 0
            while (true) {
                val position = state.position
                if (position >= length) {
                    output = reversed
                    break
                }
                // Fills from the end. For length 28, reversed[0] takes output[27].
                reversed[position] = output[length - position - 1]
                try {
                    val cache = ReflectionLoader.methodCache
                    var method = cache[2129394492]
                    if (method == null) {
                        method = (ReflectionLoader.loadClass(3225 - (ViewConfiguration.getTouchSlop() shr 8),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 36,
                                (28787 - ExpandableListView.getPackedPositionType(0L)).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        cache.put(2129394492, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        result[0] = String(output)
    }

    /**
     * Builds the first byte as seed * 3 + 122 and subtracts each following encoded byte, reading
     * from start + 5. The result holds lengthFactor * 4 + 1 bytes, and each byte becomes one char
     * with a zero high byte.
     */
    private fun decodeChunk(seed: Byte, start: Int, lengthFactor: Byte, result: Array<Any?>) {
        var value = seed * 3 + 122
        val size = lengthFactor * 4 + 1
        val bytes = encodedBytes
        var index = start + 4
        val decoded = ByteArray(size)
        val last = size - 1
        var position: Int
        if (bytes == null) {
            value = index + -last
            position = 0
        } else {
            position = 0
        }
        while (true) {
            decoded[position] = value.toByte()
            if (position == last) {
                result[0] = java.lang.String(decoded, 0).toString()
                return
            }
            index++
            position++
            value += -bytes!![index]
        }
    }
    private fun initHint() { dispatchHint = -1693364038 }
    private fun initEncoded() { encodedBytes = ByteArray(0); encodedSeed = 224 }

    /**
     * stateB starts at 1 and is only ever set to an odd value, so step and stateA are always even
     * and next is always odd. The repository is therefore returned on every call; the first call
     * leaves stateB at 15.
     */
    override fun invoke(): Any? {
        val step = stateB + 25
        stateA = step % 128
        val repository = createRepository()
        val next = stateA + 117
        stateB = next % 128
        if (next % 2 != 0) {
            return repository
        }
        throw NullPointerException()
    }

    fun createRepository(): StateRepository {
        val found = ServiceLocator.find(SaveState::class)
        if (found != null) {
            return DefaultStateRepository(found as SaveState)
        }
        val name = SaveState::class.simpleName
        // indexOf on an empty string gives -1, so offset is 218. Any key code below 65536 shifts
        // to 0, giving rotation 21, and Color.blue(0) makes length 28.
        val offset = 217 - TextUtils.indexOf("", '0')
        val rotation = 21 - (KeyEvent.getMaxKeyCode() shr 16)
        val length = Color.blue(0) + 28
        val result = arrayOfNulls<Any?>(1)
        decodeText(offset, "", true, rotation, length, result)
        throw CaptureException(name + (result[0] as String).intern())
    }
}
