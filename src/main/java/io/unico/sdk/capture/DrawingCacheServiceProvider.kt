/*
 * Supplies DrawingCacheService instances when invoked as a function: invoke calls
 * createBackground, which looks up a LayerService in ServiceLocator and wraps it. When none is
 * registered, it builds a message from the type's qualified name plus a suffix from decryptString
 * and throws CaptureException. decryptString shifts each input char, maps it through a reflected
 * static method seeded by seedKey, then optionally rotates and reverses the buffer. Each reflected
 * Method is cached in RuntimeClassLoader.methodCache after its first lookup, and the init block
 * runs initData and initSeed before any decoding can happen.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object DrawingCacheServiceProvider : (() -> DrawingCacheService) {

    /**
     * Set by initData to 149 and an empty array; decodeBytes reads encodedData but only indexes
     * into it when asked for more than one byte.
     */
    private var encodedOffset = 0
    private var encodedData: ByteArray? = null

    /**
     * Passed as the second argument to the reflected char mapper in decryptString; assigned once
     * by initSeed during init.
     */
    private var seedKey = 0

    /**
     * These counters are advanced modulo 128, so they stay in 0..127; counterA feeds the parity
     * check at the top of decryptString.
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
        initSeed()
        stepA = (stepB + 121) % 128
    }

    // Resolves the registered layer service and wraps it, or fails with the missing type's name
    fun createBackground(): DrawingCacheService {
        val instance = ServiceLocator.getOrNull(LayerService::class)
        if (instance != null) {
            val result = instance as LayerService
            return DrawingCacheService(result)
        }
        val className: String? = LayerService::class.qualifiedName
        // The arguments evaluate to offset 247, valor 19 (getMirror('0') returns '0', code 48,
        // since digits have no mirror) and length 28 whenever the pressed-state duration is below
        // 65536, so the shift right by 16 gives 0.
        var token: String = decryptString(TextUtils.indexOf("", "") + 247, "", false, 67 - AndroidCharacter.getMirror('0').code, 28 - (ViewConfiguration.getPressedStateDuration() shr 16))
        val message: String = className + token.intern()
        throw CaptureException(message)
    }

    override fun invoke(): DrawingCacheService {
        stepB = (stepA + 3) % 128
        var result = createBackground()
        stepB = (stepA + 95) % 128
        return result
    }

    private fun decryptString(offset: Int, desencriptado: String, encriptado: Boolean, valor: Int, length: Int): String {
        // With counterA at its initial 0 the step is 31, which is odd, so the exception branch is
        // skipped and counterB becomes 31.
        val step = counterA + 31
        counterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val source = desencriptado.toCharArray()
        val state = ShiftCipherState()
        var encryptedArray = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.current = source[index]
            // Each char is first shifted by offset, and toChar wraps the sum to 16 bits.
            val shiftedChar = (offset + source[index].code).toChar()
            encryptedArray[index] = shiftedChar
            val seed = seedKey
            val mapped = try {
                // The mapper is looked up by a fixed cache key and loaded reflectively only on
                // first use, so later chars reuse the cached Method.
                var method = RuntimeClassLoader.methodCache[1734737886]
                if (method == null) {
                    val classIndex = Color.blue(0) + 1359
                    val maxVolume = AudioTrack.getMaxVolume()
                    val loaded = RuntimeClassLoader.loadClass(
                        classIndex,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 50,
                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    // All-zero seeds give length 1, so decodeBytes returns after its first byte
                    // without reading encodedData.
                    val methodName = decodeBytes(zero.toShort(), zero.toInt(), zero.toInt())
                    method = loaded.getMethod(methodName, Int::class.java, Int::class.java)
                    RuntimeClassLoader.methodCache[1734737886] = method
                }
                (method as Method).invoke(null, shiftedChar.code, seed) as Char
            } catch (e: Throwable) {
                // Reflection wraps a thrown exception in InvocationTargetException; rethrowing its
                // cause surfaces the original error, falling back to the wrapper when there is no
                // cause.
                throw e.cause ?: e
            }
            encryptedArray[index] = mapped
            // advances the cursor to the next char
            try {
                // This uses the same caching scheme, and the state object is passed as both
                // arguments so the loaded method can move state.index, which is the loop's only
                // exit condition.
                var method = RuntimeClassLoader.methodCache[2129394492]
                if (method == null) {
                    val loaded = RuntimeClassLoader.loadClass(
                        3225 - TextUtils.indexOf("", ""),
                        36 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (28787 - KeyEvent.getDeadChar(0, 0)).toChar()
                    ) as Class<*>
                    method = loaded.getMethod("", Any::class.java, Any::class.java)
                    RuntimeClassLoader.methodCache[2129394492] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // rotate left by valor positions
        if (valor > 0) {
            // With valor 19 and length 28, chars 0..18 land at 9..27 and chars 19..27 land at
            // 0..8. A valor larger than length makes arraycopy throw.
            state.rotation = valor
            val encryptedArray2 = CharArray(length)
            System.arraycopy(encryptedArray, 0, encryptedArray2, 0, length)
            System.arraycopy(encryptedArray2, 0, encryptedArray, length - state.rotation, state.rotation)
            System.arraycopy(encryptedArray2, state.rotation, encryptedArray, 0, length - state.rotation)
        }

        // reverse the order of the chars
        if (encriptado) {
            // Only this branch changes counterA, which shifts the parity test on the next call.
            counterA = (counterB + 35) % 128
            val encryptedArray3 = CharArray(length)
            // state.index is reset because the first loop left it at length.
            state.index = 0
            while (state.index < length) {
                val index = state.index
                // For length 3, output index 0 takes input index 2 and index 2 takes input index
                // 0.
                encryptedArray3[index] = encryptedArray[length - index - 1]
                try {
                    var method = RuntimeClassLoader.methodCache[2129394492]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val loaded = RuntimeClassLoader.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 3224,
                            (ViewConfiguration.getScrollBarSize() shr 8) + 36,
                            (28787 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                        ) as Class<*>
                        method = loaded.getMethod("", Any::class.java, Any::class.java)
                        RuntimeClassLoader.methodCache[2129394492] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            encryptedArray = encryptedArray3
        }

        return String(encryptedArray)
    }

    private fun initSeed(): Unit {
        this.seedKey = -1693364135
    }

    /**
     * Builds 1 - 4*lengthSeed bytes, starting from 122 + 4*valueSeed and subtracting successive
     * encodedData bytes from index 4 - 2*offsetSeed onward; with null data the start value becomes
     * the offset minus that value instead.
     */
    private fun decodeBytes(valueSeed: Short, offsetSeed: Int, lengthSeed: Int): String {
        val length = 1 - lengthSeed * 4
        var value = valueSeed * 4 + 122
        val data = encodedData
        var offset = 3 - offsetSeed * 2
        val byteArray = ByteArray(length)
        val last = length - 1
        var count = 0
        if (data == null) {
            value = -value + offset
        }
        while (true) {
            byteArray[count] = value.toByte()
            if (count == last) {
                break
            }
            offset++
            count++
            value = -data!![offset] + value
        }
        // each byte becomes one char with a zero high byte
        val chars = CharArray(byteArray.size)
        for (i in byteArray.indices) {
            // Masking with 0xff keeps negative bytes in 128..255 instead of sign-extending them.
            chars[i] = (byteArray[i].toInt() and 0xff).toChar()
        }
        return String(chars)
    }

    private fun initData() {
        encodedData = ByteArray(0)
        encodedOffset = 149
    }
}
