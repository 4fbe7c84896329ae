/*
 * Supplies the capture preview resizer on demand. Invoking the singleton calls createResizer,
 * which wraps a registered PreviewResizerSource in PreviewResizerAdapter or throws
 * CaptureException with a decoded message. decode expands the input through XorStreamState.prepare
 * using key, then rewrites each character after a four-character prefix through a reflected helper
 * cached in HiddenClassLoader.methodCache, and finally returns the text without that prefix.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object PreviewResizerProvider : () -> PreviewResizer {
    private var seedValue: ByteArray? = null
    private var size: Int = 0
    /**
     * Used twice in decode: XORed with a constant when preparing the stream, and passed unchanged
     * as the third argument of the per-character helper.
     */
    private var key: Long = 0
    private var decodeCounter: Int = 0
    private var decodeCounterNext: Int = 0
    private var invokeCounter: Int = 0
    private var invokeCounterNext: Int = 0

    init {
        initSeed()
        decodeCounter = 0
        decodeCounterNext = 1
        invokeCounter = 0
        invokeCounterNext = 1
        initKey()
        invokeCounterNext = (invokeCounter + 35) % 128
    }

    // Builds the name of a reflectively looked-up method from the seed bytes.
    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun methodName(index: Short, count: Byte, offset: Byte): String {
        // Output length is 1 - count * 2, so count 0 gives a single byte holding 106 - offset * 4,
        // and the seed is never read; a negative count such as -1 gives three bytes.
        val seed = seedValue
        var value = 106 - offset * 4
        val length = 1 - count * 2
        var position = index * 4 + 4
        val bytes = ByteArray(length)
        val last = length - 1
        var written = 0
        if (seed == null) {
            value += position++
        }
        while (true) {
            bytes[written] = value.toByte()
            if (written == last) {
                return java.lang.String(bytes, 0).toString()
            }
            written++
            val step = seed!![position]
            position++
            value += step
        }
    }

    // Decodes a key-stream encoded string; the first four characters only seed the stream.
    private fun decode(encoded: String?, length: Int, out: Array<Any?>) {
        var next = (decodeCounter + 57) % 128
        decodeCounterNext = next
        val chars: CharArray?
        if (encoded != null) {
            next += 27
            decodeCounter = next % 128
            if (next % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        val state = XorStreamState()
        // Indices 0 to 3 of the prepared array are a prefix that the loop reads but never
        // overwrites.
        val stream = XorStreamState.prepare(key xor 0x6816e5e238159b44L, chars, length)
        state.position = 4
        decodeCounterNext = (decodeCounter + 59) % 128
        while (true) {
            val position = state.position
            if (position >= stream.size) {
                break
            }
            decodeCounterNext = (decodeCounter + 89) % 128
            // keyIndex is the zero-based position in the final output; position 4 maps to 0.
            state.keyIndex = position - 4
            val keyIndex = state.keyIndex
            // Each character is mixed with one of the four prefix characters, chosen cyclically.
            // Position 4 uses index 0, position 5 uses index 1, and position 8 uses index 0 again.
            val mixed = (stream[position].code xor stream[position % 4].code).toLong()
            val currentKey = key
            val cache = HiddenClassLoader.methodCache
            val value = try {
                var method = cache[1615051288]
                if (method == null) {
                    val loaded = HiddenClassLoader.loadClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 479,
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 53,
                        (23105 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                    ) as Class<*>
                    method = loaded.getMethod(
                        methodName(0, 0, 0),
                        Long::class.java, Long::class.java, Long::class.java
                    )
                    cache[1615051288] = method
                }
                (method as Method).invoke(null, mixed, keyIndex.toLong(), currentKey) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing in place is safe for later steps because the mix only ever reads indices 0
            // to 3, which are never written.
            stream[position] = value
            // Inside the loop, nothing but this reflected call receives state, so the loop depends
            // on it to move state.position toward stream.size.
            try {
                var method = cache[1760779253]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    method = (HiddenClassLoader.loadClass(
                        (ViewConfiguration.getTouchSlop() shr 8) + 152,
                        43 - TextUtils.getOffsetAfter("", 0),
                        (59471 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1760779253] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Dropping the four-character prefix leaves stream.size - 4 decoded characters as the
        // result.
        out[0] = String(stream, 4, stream.size - 4)
    }

    private fun initSeed() {
        seedValue = ByteArray(0)
        size = 59
    }

    private fun initKey() {
        key = 53217843196303137L
    }

    fun createResizer(): PreviewResizer {
        // A registered source is cast to PreviewResizerSource and wrapped in a new adapter on
        // every call.
        val source = DependencyRegistry.resolve(PreviewResizerSource::class)
        if (source != null) {
            return PreviewResizerAdapter(source as PreviewResizerSource)
        }
        val name = PreviewResizerSource::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decode("", 1 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), out)
        // The message starts with the missing source class's simple name, followed by the decoded
        // text.
        throw CaptureException(name + (out[0] as String).intern())
    }

    /**
     * Each call resolves afresh through createResizer; the counter update after it does not affect
     * the returned resizer.
     */
    override operator fun invoke(): PreviewResizer {
        invokeCounterNext = (invokeCounter + 117) % 128
        val resizer = createResizer()
        invokeCounter = (invokeCounterNext + 41) % 128
        return resizer
    }
}
