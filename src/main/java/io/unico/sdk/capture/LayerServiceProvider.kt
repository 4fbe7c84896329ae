/*
 * Supplies LayerService instances when invoked as a function: invoke calls createLayer, which
 * fetches a LayerSource from ServiceLocator and wraps it in LayerServiceImpl. When no source is
 * registered, the exception message is the type's qualified name followed by the output of
 * decryptString. decryptString works on pairs of chars, running 16 rounds that combine each half
 * with a running sum and one of four char keys through a reflected static method. It then stores
 * the pair and lets a second reflected method advance the shared BlockCipherState. The init block
 * loads the data and keys before any call.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object LayerServiceProvider : (() -> LayerService) {

    private var encodedOffset = 0
    private var encodedData: ByteArray? = null

    /**
     * These round keys are set by initChars. keyA and keyD go straight to the reflected combiner,
     * while keyB and keyC are XORed with a 64-bit constant and only the low 16 bits survive the
     * toInt().toChar() conversion.
     */
    private var keyA = '\u0000'
    private var keyB = '\u0000'
    private var keyC = '\u0000'
    private var keyD = '\u0000'

    /**
     * These counters are kept in 0..127 by modulo 128.
     */
    private var counterA = 0
    private var counterB = 0
    private var stepA = 0
    private var stepB = 0

    init {
        initData()
        counterA = 0
        counterB = 1
        stepA = 0
        stepB = 1
        initChars()
        // stepA is 0 here, so step is 5, which is odd, and init completes with stepB set to 5.
        val step = stepA + 5
        stepB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Resolves the registered source and wraps it, or fails with the missing type's name
    fun createLayer(): LayerService {
        val accessor = ServiceLocator
        val instance = accessor.getOrNull(LayerSource::class)
        if (instance != null) {
            val result = instance as LayerSource
            return LayerServiceImpl(result)
        }
        val className: String? = LayerSource::class.qualifiedName
        // makeMeasureSpec(0, 0) is 0, so the requested output length is 28.
        var index: Int = View.MeasureSpec.makeMeasureSpec(0, 0) + 28
        var token: String = decryptString("", index)
        val message: String = className + token.intern()
        throw CaptureException(message)
    }

    override fun invoke(): LayerService {
        stepA = (stepB + 63) % 128
        var result = createLayer()
        stepA = (stepB + 19) % 128
        return result
    }

    // Deciphers the input two chars at a time with 16 rounds per block
    private fun decryptString(input: String, length: Int): String {
        counterA = (counterB + 113) % 128
        val source = input.toCharArray()
        val state = BlockCipherState()
        val output = CharArray(source.size)
        state.position = 0
        val block = CharArray(2)
        // Each iteration reads source[position] and source[position + 1], so the input is expected
        // to hold an even number of chars.
        while (state.position < source.size) {
            val position = state.position
            block[0] = source[position]
            block[1] = source[position + 1]
            // The sum starts at 58224 and drops by 40503 after every round, so across 16 rounds it
            // falls by 648048.
            var sum = 58224
            var round = 0
            while (round < 16) {
                counterB = (counterA + 31) % 128
                val right = block[1]
                val left = block[0]
                // The left half shifted left by 4 plus the truncated keyC is XORed with left plus
                // sum; together with the right half, left ushr 5 and keyA these form the four
                // arguments of the combiner that yields the new right half.
                val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (keyC.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                val shifted = left.code ushr 5
                val first = try {
                    // The combiner Method is cached under one key shared by both half-updates, so
                    // whichever lookup runs first loads it.
                    var method = RuntimeClassLoader.methodCache[-307286167]
                    if (method == null) {
                        val loaded = RuntimeClassLoader.loadClass(
                            3261 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            59 - android.os.Process.getGidForName(""),
                            (59899 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                        ) as Class<*>
                        method = loaded.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        RuntimeClassLoader.methodCache[-307286167] = method
                    }
                    (method as Method).invoke(null, right.code, mixed, shifted, keyA.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[1] = first
                // The second half-update mirrors the first, using the freshly computed right half
                // with keyB and keyD to produce the new left half.
                val upper = block[0]
                val mixedSecond = (first.code + sum) xor
                        ((first.code shl 4) + (keyB.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                val shiftedSecond = first.code ushr 5
                val second = try {
                    var method = RuntimeClassLoader.methodCache[-307286167]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val complexToFloat1 = TypedValue.complexToFloat(0)
                        val loaded = RuntimeClassLoader.loadClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 3261,
                            61 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            ((if (complexToFloat1 > 0.0f) 1 else if (complexToFloat1 == 0.0f) 0 else -1) + 59899).toChar()
                        ) as Class<*>
                        method = loaded.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        RuntimeClassLoader.methodCache[-307286167] = method
                    }
                    (method as Method).invoke(null, upper.code, mixedSecond, shiftedSecond, keyD.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = second
                sum -= 40503
                round++
            }
            val index = state.position
            // The finished block is written back to the same position it was read from.
            output[index] = block[0]
            output[index + 1] = block[1]
            // advances the cursor to the next block
            try {
                // The state object is passed as both arguments so the loaded method can move
                // state.position; the outer loop exits only once that position reaches the input
                // size.
                var method = RuntimeClassLoader.methodCache[-1228853181]
                if (method == null) {
                    val loaded = RuntimeClassLoader.loadClass(
                        767 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        58 - TextUtils.lastIndexOf("", '0', 0, 0),
                        Drawable.resolveOpacity(0, 0).toChar()
                    ) as Class<*>
                    val seed: Byte = 0
                    // Zero seeds give length 1, so decodeBytes returns its starting byte without
                    // indexing encodedData.
                    val methodName = decodeBytes(seed.toInt(), seed.toInt(), seed)
                    method = loaded.getMethod(methodName, Any::class.java, Any::class.java)
                    RuntimeClassLoader.methodCache[-1228853181] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars of the output buffer are kept.
        return String(output, 0, length)
    }

    private fun initChars(): Unit {
        // These fixed values are read in every round, and init assigns them before decryptString
        // can be reached.
        this.keyD = '\u5e76'
        this.keyB = '\uaf00'
        this.keyC = '\u590c'
        this.keyA = '\u0c04'
    }

    /**
     * Produces 2*lengthSeed + 1 bytes: the first is 98 + 2*valueSeed, and each later byte
     * subtracts the next encodedData byte, starting at index 4 + 4*offsetSeed. With null data the
     * first byte is the length minus that starting offset.
     */
    private fun decodeBytes(lengthSeed: Int, offsetSeed: Int, valueSeed: Byte): String {
        var offset = offsetSeed * 4 + 4
        val data = encodedData
        val length = lengthSeed * 2 + 1
        val start = valueSeed * 2 + 98
        val byteArray = ByteArray(length)
        var value: Int
        var delta = 0
        var count: Int
        var done = false
        if (data == null) {
            value = length
            delta = offset
            count = 0
        } else {
            value = start
            byteArray[0] = value.toByte()
            count = 1
            if (count == length) {
                done = true
            } else {
                delta = data[offset].toInt()
            }
        }
        while (!done) {
            offset++
            value -= delta
            byteArray[count++] = value.toByte()
            if (count == length) {
                done = true
            } else {
                delta = data!![offset].toInt()
            }
        }
        // each byte becomes one char with a zero high byte
        val chars = CharArray(byteArray.size)
        for (i in byteArray.indices) {
            // Masking with 0xff keeps negative bytes in 128..255 instead of sign-extending them.
            chars[i] = (byteArray[i].toInt() and 0xff).toChar()
        }
        return String(chars)
    }

    private fun initData(): Unit {
        // This sets an empty array with offset 56; decodeBytes only indexes encodedData when asked
        // for more than one byte.
        this.encodedOffset = 56
        this.encodedData = ByteArray(0)
    }
}
