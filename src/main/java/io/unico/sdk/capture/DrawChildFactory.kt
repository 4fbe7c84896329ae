/*
 * Supplies the DrawChild binding. invoke updates two counters and calls createDrawChild, which
 * wraps the registered UserService in a DrawChild. If no UserService is registered, it throws
 * CaptureException, with a suffix built by decodeChars. decodeChars adds a base to each input
 * character, maps it with decodeKey through a cached reflective method, then rotates the buffer
 * and may reverse it. buildKeyString supplies the method name for the first lookup. The Method
 * objects live in DecoderRuntime.methodCache and are shared with the other factories under the
 * same keys.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object DrawChildFactory : Function0<DrawChild> {
    private var encodedBytes: ByteArray? = null
    private var seedB: Int = 0
    private var decodeKey: Int = 0
    private var decodeCounterA: Int = 0
    private var decodeCounterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        this.encodedBytes = byteArrayOf()
        this.seedB = 104
        this.decodeCounterA = 0
        this.decodeCounterB = 1
        this.stateA = 0
        this.stateB = 1
        // Passed as the second int argument of the reflected character method for each output
        // character.
        this.decodeKey = -1693364116
        // (0 + 125) % 128 gives stateB 125. stateA stays 0, which decides invoke's outcome.
        this.stateB = (stateA + 125) % 128
    }

    // Decodes an obfuscated string into out[0].
    private fun decodeChars(base: Int, mask: String?, reverse: Boolean, shift: Int, length: Int, out: Array<Any?>) {
        val raw: CharArray?
        if (mask == null) {
            raw = null
        } else {
            val counter = decodeCounterA + 81
            decodeCounterB = counter % 128
            // On the first call decodeCounterA is 0, so 81 is odd and decoding proceeds. A null
            // mask leaves raw null, and raw!! then throws for any length above 0.
            if (counter % 2 == 0) {
                mask.toCharArray()
                throw NullPointerException()
            }
            raw = mask.toCharArray()
        }
        val state = ShiftDecodeState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.current = raw!![index]
            // The base is added to the code and truncated to 16 bits, then overwritten by the
            // reflected result.
            val shifted = (base + state.current.code).toChar()
            result[index] = shifted
            val key = decodeKey
            val cache = DecoderRuntime.methodCache
            val decoded = try {
                var method = cache[1734737886]
                if (method == null) {
                    val owner = DecoderRuntime.loadClass(
                        1360 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                        51 - TextUtils.getCapsMode("", 0, 0),
                        (SystemClock.uptimeMillis().compareTo(0L) - 1).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    buildKeyString(0, 0, 0, nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1734737886] = method
                }
                (method as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            result[index] = decoded
            try {
                var method = cache[2129394492]
                // This loop also has no increment of its own, so the reflected call on state must
                // advance state.index.
                if (method == null) {
                    method = (DecoderRuntime.loadClass(
                        3273 - AndroidCharacter.getMirror('0').code,
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 36,
                        (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 28788).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129394492] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift, so "abcde" with shift 2 becomes "cdeab". shift larger than length
        // makes arraycopy throw.
        if (shift > 0) {
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        // Index i takes result[length - i - 1]. createDrawChild passes false, so its call skips
        // this block.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val counter = decodeCounterB + 79
                decodeCounterA = counter % 128
                reversed[index] = result[length - index - 1]
                try {
                    val cache = DecoderRuntime.methodCache
                    var method = cache[2129394492]
                    if (method == null) {
                        method = (DecoderRuntime.loadClass(
                            TextUtils.getTrimmedLength("") + 3225,
                            ExpandableListView.getPackedPositionGroup(0L) + 36,
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 28787).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val after = decodeCounterB + 69
                decodeCounterA = after % 128
            }
            result = reversed
        }
        val decoded = String(result)
        val counter = decodeCounterA + 99
        decodeCounterB = counter % 128
        out[0] = decoded
    }

    // Builds a reflective method name from the encoded bytes into out[0].
    private fun buildKeyString(stride: Byte, seed: Byte, shift: Byte, out: Array<Any?>) {
        // length = seed * 3 + 1, so seed 0 yields one byte and encodedBytes is never read. Each
        // further byte adds encodedBytes[idx] to the previous code, starting from index 4 - stride
        // * 4.
        var idx = 4 - stride * 4
        val length = seed * 3 + 1
        val encoded = encodedBytes
        var code = 122 - shift * 2
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        // For a one-byte result last is 0, so adding it leaves code unchanged.
        if (encoded == null) {
            idx++
            code = last + code
        }
        while (true) {
            bytes[position] = code.toByte()
            if (position == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            val next = encoded!![idx]
            idx++
            code = next + code
        }
    }

    fun createDrawChild(): DrawChild {
        val service = ServiceRegistry.resolve(UserService::class)
        if (service != null) {
            return DrawChild(service as UserService)
        }
        val name = UserService::class.java.name
        // The base comes from AndroidCharacter.getMirror of '0' plus a fixed offset. The rotation
        // amount comes from TextUtils.indexOf on an empty string plus 15.
        val base = AndroidCharacter.getMirror('0').code + 212
        val shift = TextUtils.indexOf("", '0', 0, 0) + 15
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume picks the length: 0.0 gives 28, a positive value 27.
        val length = 28 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val out121 = arrayOfNulls<Any>(1)
        decodeChars(base, "", false, shift, length, out121)
        throw CaptureException(name + (out121[0] as String).intern())
    }

    override fun invoke(): DrawChild {
        // 95 + 71 is even and 128 is even, so after has the parity of stateA. stateA is then set
        // to after % 128.
        val counter = stateA + 95
        stateB = counter % 128
        val child = createDrawChild()
        val after = stateB + 71
        stateA = after % 128
        // stateA starts at 0, and by the parity rule it stays even: 0 → after 166, stateA 38 →
        // after 76. So every call that gets here returns child.
        if (after % 2 != 0) {
            // guard branch that always fails
            throw ArithmeticException("/ by zero")
        }
        return child
    }
}
