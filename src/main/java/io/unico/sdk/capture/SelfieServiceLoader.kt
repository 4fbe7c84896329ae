/*
 * Supplies the SelfieApi.Service registered in ServiceLocator and throws a CaptureException when
 * none is registered. The exception text comes from decodeString, which shifts each char, maps it
 * through a method loaded at runtime together with decodeKey, then may rotate and reverse the
 * buffer. Both helper methods are resolved once through RuntimeLoader and kept in its method
 * cache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Implementing Function0 lets this object be passed straight to lazy as the initializer.
 */
internal object SelfieServiceLoader : Function0<SelfieApi.Service> {
    private val nameData: ByteArray? = byteArrayOf()
    private var decodeKey: Int = 0

    init {
        initDecodeKey()
    }

    private fun initDecodeKey() {
        decodeKey = -1693364011
    }

    override fun invoke(): SelfieApi.Service = resolve()

    fun resolve(): SelfieApi.Service {
        val current = ServiceLocator.getOrNull(SelfieApi.Service::class)

        // A registered instance is returned as is; a missing one is an error rather than a
        // default.
        if (current != null) {
            return current as SelfieApi.Service
        }

        val name = SelfieApi.Service::class.simpleName
        val maxVolume = AudioTrack.getMaxVolume()
        // The message is the service's simple name followed by a decoded suffix; intern returns
        // the pooled copy of that string.
        throw CaptureException(name + decodeString(-16777109 - Color.rgb(0, 0, 0),
            "", false, (ViewConfiguration.getTouchSlop() shr 8) + 23,
            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 27).intern())
    }

    // Decodes an obfuscated string: shifts and maps each char through a reflectively
    // resolved helper, then optionally rotates and reverses the result.
    private fun decodeString(offset: Int, encoded: String?, reverse: Boolean, rotation: Int, length: Int): String {
        val source = encoded?.toCharArray()
        val state = DecodeState()
        // length, not the encoded input, sizes the output, so encoded must hold at least length
        // chars.
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val position = state.index
            state.current = source!![position]
            result[position] = (offset + state.current.code).toChar()
            result[position] = transformChar(result[position])
            // The loop never increments state.index itself, so it ends only when advance moves the
            // index up to length.
            advance(state, 3225 - TextUtils.getCapsMode("", 0, 0),
                36 - TextUtils.indexOf("", ""),
                (28787 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar())
        }
        // Rotates left by rotation. With length 5 and rotation 2, abcde becomes cdeab. A rotation
        // above length makes arraycopy throw.
        if (rotation > 0) {
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                advance(state, TextUtils.indexOf("", "") + 3225,
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 36,
                    (28787 - Color.red(0)).toChar())
            }
            result = reversed
        }
        return String(result)
    }

    private fun transformChar(value: Char): Char {
        try {
            // The Method is cached under a fixed key, so class loading and lookup happen only on
            // the first call.
            var method = RuntimeLoader.methodCache[1734737886]
            if (method == null) {
                val type = RuntimeLoader.loadClass(1358 - TextUtils.indexOf("", '0', 0, 0),
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 51,
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()) as Class<*>
                method = type.getMethod(decodeName(-1, 0, 0),
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                RuntimeLoader.methodCache[1734737886] = method
            }
            // It is called statically with the char code and decodeKey, and the result must be a
            // Char or the cast fails.
            return (method as Method).invoke(null, value.code, decodeKey) as Char
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the target, so rethrowing the cause surfaces
            // the original error.
            throw e.cause ?: e
        }
    }

    /**
     * Follows the same cache-then-invoke steps as transformChar, with the caller supplying the
     * class coordinates and state passed as both arguments.
     */
    private fun advance(state: DecodeState, classIndex: Int, classLength: Int, classKey: Char) {
        try {
            var method = RuntimeLoader.methodCache[2129394492]
            if (method == null) {
                method = (RuntimeLoader.loadClass(classIndex, classLength, classKey) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
                RuntimeLoader.methodCache[2129394492] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    private fun decodeName(seed: Byte, offset: Int, length: Short): String {
        var value = offset * 3 + 122
        // Yields length*3+1 bytes. Each byte after the first adds the next nameData byte to the
        // running value.
        val size = length * 3 + 1
        val data = nameData
        var position = seed + 4
        val output = ByteArray(size)
        if (data == null) {
            value = position + size
        }
        var index = 0
        while (true) {
            position++
            val next = index + 1
            output[index] = value.toByte()
            // With length 0 the size is 1, so the loop returns after writing the start value
            // without reading nameData.
            if (next == size) {
                // Masking with 0xFF maps each byte to a char in 0..255 instead of sign-extending
                // negatives.
                return String(CharArray(size) { (output[it].toInt() and 0xFF).toChar() })
            }
            index = next
            value += data!![position]
        }
    }
}
