/*
 * Supplies the registered CipherBackend, both through provide() and as a no-argument function, so
 * TextCipher can hand this object straight to lazy. provide() asks ServiceLocator for the backend
 * and turns a missing one into a CaptureException. The message suffix comes from decodeText, which
 * shifts each character and passes it through transformChar. It then steps through the text with
 * advance, sharing one DecoderState. Both helpers look up a static method by reflection once, keep
 * it in ReflectionHelper.methodCache under a fixed key and reuse it on later calls.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

// Resolves the registered CipherBackend for TextCipher.
internal object CipherProvider : Lambda<CipherBackend>(0), Function0<CipherBackend> {
    /**
     * Source bytes for decodeBytes; a null value selects the branch that starts from position
     * instead of reading the first data byte.
     */
    private val encodedData: ByteArray? = byteArrayOf()
    /**
     * Passed as the second argument to every transformChar invocation.
     */
    private val transformKey: Int = -1693364148

    /**
     * A null lookup becomes a CaptureException naming the backend class rather than a
     * NullPointerException at the caller.
     */
    fun provide(): CipherBackend {
        val instance = ServiceLocator.resolve(CipherBackend::class)
        if (instance != null) {
            return instance as CipherBackend
        }
        // intern() returns the pooled instance of the concatenated message.
        throw CaptureException(CipherBackend::class.qualifiedName + decodeText(228, "", true, 23, 28).intern())
    }

    /**
     * Makes the object usable as a Function0, so resolution in TextCipher is deferred until
     * backend.value is first read.
     */
    override fun invoke(): CipherBackend {
        return provide()
    }

    // Builds a method name from the bytes of encodedData.
    private fun decodeBytes(start: Short, base: Int, count: Short): String {
        // With all arguments zero, size is 1, so the non-null branch returns right after writing
        // the first byte.
        val first = base * 4 + 122
        val position = 4 - start * 4
        val data = encodedData
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        var step: Int
        var written: Int
        var index: Int
        var acc: Int
        // Without data the loop starts with step equal to first and acc equal to position, so the
        // first byte written is position minus first.
        if (data == null) {
            step = first
            written = 0
            index = position
            acc = position
        } else {
            bytes[0] = first.toByte()
            written = 1
            if (written == size) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            // In the data branch each later byte is the running value minus the next data byte,
            // read from position onward.
            step = data[position].toInt()
            index = position
            acc = first
        }
        while (true) {
            index++
            acc -= step
            bytes[written] = acc.toByte()
            written++
            if (written == size) {
                break
            }
            step = data!![index].toInt()
        }
        return String(bytes, Charsets.ISO_8859_1)
    }

    // Shifts each character, passes it through a reflectively loaded transform,
    // then optionally rotates and reverses the result.
    private fun decodeText(offset: Int, s: String?, reverse: Boolean, rotation: Int, length: Int): String {
        val source = s?.toCharArray()
        val state = DecoderState()
        var chars = CharArray(length)
        state.index = 0
        // The loop ends only because advance changes state.index; the index is never incremented
        // here.
        while (state.index < length) {
            val index = state.index
            state.current = source!![index]
            val shifted = (offset + state.current.code).toChar()
            chars[index] = shifted
            chars[index] = transformChar(shifted.code)
            advance(state)
        }
        // Rotates left by rotation places: for length 5 and rotation 2, "abcde" becomes "cdeab".
        if (rotation > 0) {
            state.rotation = rotation
            val temp = CharArray(length)
            System.arraycopy(chars, 0, temp, 0, length)
            System.arraycopy(temp, 0, chars, length - state.rotation, state.rotation)
            System.arraycopy(temp, state.rotation, chars, 0, length - state.rotation)
        }
        // Reversal runs after rotation, so swapping these two steps would change the result.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = chars[length - state.index - 1]
                advance(state)
            }
            chars = reversed
        }
        return String(chars)
    }

    /**
     * Resolves a static method taking two ints, named by decodeBytes, on the first call, then
     * invokes it with the code point and transformKey.
     */
    private fun transformChar(value: Int): Char {
        try {
            val cache = ReflectionHelper.methodCache
            var method = cache[1734737886]
            if (method == null) {
                val owner = ReflectionHelper.loadClass(1359, 51, 0.toChar()) as Class<*>
                method = owner.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1734737886] = method
            }
            return (method as Method).invoke(null, value, transformKey) as Char
        } catch (e: Throwable) {
            // Rethrows the cause of a reflective failure, such as the exception inside the invoked
            // method, so callers see the underlying error.
            throw e.cause ?: e
        }
    }

    /**
     * Invokes a cached static method with the same DecoderState as both arguments; decodeText
     * relies on it to move state.index.
     */
    private fun advance(state: DecoderState) {
        try {
            val cache = ReflectionHelper.methodCache
            var method = cache[2129394492]
            if (method == null) {
                val owner = ReflectionHelper.loadClass(3225, 36, 28787.toChar()) as Class<*>
                method = owner.getMethod("", Any::class.java, Any::class.java)
                cache[2129394492] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
}
