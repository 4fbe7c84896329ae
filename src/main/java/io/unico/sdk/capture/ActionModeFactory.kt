/*
 * Supplies the ActionMode binding that CaptureModule registers in ServiceRegistry. invoke updates
 * two counters and calls createActionMode, which resolves the registered UserService and wraps it
 * in an ActionMode. When no UserService is registered, it appends a suffix built by decodeString
 * to the UserService class name and throws CaptureException. decodeString adds a base to each
 * input character, passes the result with decodeKey through a reflectively loaded static method,
 * then may rotate and reverse the buffer. decodeBytes produces the method name for that lookup,
 * and every reflected Method is kept in DecoderRuntime.methodCache under a fixed integer key, so
 * each lookup runs once.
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

/**
 * A Kotlin object runs its init once, on first access, so the counter fields below keep their
 * values across all invoke and decode calls.
 */
internal object ActionModeFactory : Function0<ActionMode> {
    /**
     * Source bytes for decodeBytes; reads start at index 4 - stride * 4.
     */
    private var encodedBytes: ByteArray? = null
    private var seedB: Int = 0
    private var decodeKey: Int = 0
    private var decodeCounterA: Int = 0
    private var decodeCounterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        this.encodedBytes = byteArrayOf()
        this.seedB = 52
        this.decodeCounterA = 0
        this.decodeCounterB = 1
        this.stateA = 0
        this.stateB = 1
        // Passed as the second int argument to the cached character method, once for every
        // character decodeString produces.
        this.decodeKey = -1693364101
        // Worked through: 0 + 111 = 111, so stateB becomes 111, and 111 is odd, so init completes
        // without throwing.
        val counter = stateA + 111
        this.stateB = counter % 128
        if (counter % 2 == 0) {
            // guard branch that always fails
            throw ArithmeticException("/ by zero")
        }
    }

    // Decodes an obfuscated string into out[0].
    private fun decodeString(base: Int, text: String?, reverse: Boolean, shift: Int, length: Int, out: Array<Any?>) {
        // raw stays null for a null text, and raw!! in the loop then throws NullPointerException
        // unless length is 0, in which case an empty string is produced.
        val raw: CharArray?
        if (text != null) {
            raw = text.toCharArray()
            val counter = decodeCounterA + 71
            decodeCounterB = counter % 128
        } else {
            raw = null
        }
        val state = ShiftDecodeState()
        // The loop runs on length, not on text's size, so text must hold at least length
        // characters.
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            val counter = decodeCounterA + 65
            decodeCounterB = counter % 128
            state.current = raw!![index]
            // toChar keeps the low 16 bits of the sum, for example base 281 plus 'A' (65) gives
            // char 346. This value is stored first and then replaced by the reflected result.
            val shifted = (base + state.current.code).toChar()
            result[index] = shifted
            val key = decodeKey
            val cache = DecoderRuntime.methodCache
            val decoded = try {
                // On a cache miss the owning class is loaded through DecoderRuntime.loadClass and
                // a static method taking two ints is looked up by the name from decodeBytes. Later
                // characters reuse the cached Method.
                var method = cache[1734737886]
                if (method == null) {
                    val owner = DecoderRuntime.loadClass(
                        1359 - View.MeasureSpec.getSize(0),
                        51 - TextUtils.indexOf("", ""),
                        Color.blue(0).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1734737886] = method
                }
                (method as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target in InvocationTargetException,
                // so the cause is rethrown. Without a cause, the original throwable is rethrown.
                throw e.cause ?: e
            }
            result[index] = decoded
            try {
                var method = cache[2129394492]
                if (method == null) {
                    // The loop never increments state.index itself, so this reflected call on
                    // state is what must advance it. Without that the while loop would not end.
                    method = (DecoderRuntime.loadClass(
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3225,
                        TextUtils.getOffsetAfter("", 0) + 36,
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28787).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129394492] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val after = decodeCounterB + 39
            decodeCounterA = after % 128
        }
        // Rotates left by shift, so with length 5 and shift 2 "abcde" becomes "cdeab". The first
        // shift characters move to the tail, and the rest move to the front. shift must not exceed
        // length, or arraycopy throws IndexOutOfBoundsException.
        if (shift > 0) {
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val counter = decodeCounterA + 119
                decodeCounterB = counter % 128
                if (counter % 2 == 0) {
                    reversed[index] = result[length shr index]
                    try {
                        val cache = DecoderRuntime.methodCache
                        var method = cache[2129394492]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            method = (DecoderRuntime.loadClass(
                                3226 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                android.os.Process.getGidForName("") + 37,
                                (28787 - TextUtils.getOffsetAfter("", 0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[2129394492] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Mirrors the buffer, so with length 4 index 0 takes result[3] and index 3
                    // takes result[0].
                    reversed[index] = result[length - index - 1]
                    try {
                        val cache = DecoderRuntime.methodCache
                        var method = cache[2129394492]
                        if (method == null) {
                            method = (DecoderRuntime.loadClass(
                                ExpandableListView.getPackedPositionGroup(0L) + 3225,
                                36 - TextUtils.indexOf("", "", 0),
                                (28788 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[2129394492] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            result = reversed
        }
        // Callers read out[0] back and cast it to String.
        out[0] = String(result)
    }

    // Builds a reflective method name from the encoded bytes into out[0].
    private fun decodeBytes(mask: Byte, seed: Short, stride: Int, out: Array<Any?>) {
        // With mask 0 the result is a single byte, and the loop returns before encodedBytes is
        // read. Each further byte subtracts encodedBytes[idx] from the previous code.
        val length = mask * 3 + 1
        var code = seed * 3 + 122
        val encoded = encodedBytes
        var idx = 4 - stride * 4
        val result = ByteArray(length)
        // With a null array, only a length-1 result can be built, because the loop dereferences
        // encoded for every byte after the first.
        if (encoded == null) {
            code += -idx
            idx++
        }
        var position = 0
        while (true) {
            val next = position + 1
            result[position] = code.toByte()
            if (next == length) {
                // ISO-8859-1 maps each byte to the char with the same unsigned value, so negative
                // bytes become chars 128 to 255.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            code += -encoded!![idx]
            idx++
            position = next
        }
    }

    /**
     * Lookups happen on each call, so a UserService registered later is picked up by the next
     * call.
     */
    fun createActionMode(): ActionMode {
        val service = ServiceRegistry.resolve(UserService::class)
        if (service != null) {
            return ActionMode(service as UserService)
        }
        val name = UserService::class.java.name
        // The shifted platform values contribute 0 whenever they are below 2^24, 2^22 and 2^16,
        // leaving only the fixed offsets.
        val base = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 281
        val shift = (android.os.Process.myTid() shr 22) + 17
        val length = 28 - (KeyEvent.getMaxKeyCode() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeString(base, "", true, shift, length, out)
        // intern returns the canonical pooled instance of the decoded suffix before it is joined
        // to the class name.
        throw CaptureException(name + (out[0] as String).intern())
    }

    override fun invoke(): ActionMode {
        // stateB is written only in init, so with stateB 111 this gives 188, and stateA is 60
        // until the next assignment.
        val counter = stateB + 77
        stateA = counter % 128
        val mode = createActionMode()
        // 111 + 37 = 148, which is even, so every call that reaches this point returns mode and
        // leaves stateA at 20.
        val after = stateB + 37
        stateA = after % 128
        if (after % 2 == 0) {
            return mode
        }
        // guard branch that always fails
        throw ArithmeticException("/ by zero")
    }
}
