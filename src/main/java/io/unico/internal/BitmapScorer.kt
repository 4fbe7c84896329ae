/*
 * Scores a bitmap with a TensorFlow Lite interpreter. process advances two shared position
 * counters and hands the bitmap to scoreBitmap, which fits it to the model's input tensor, runs
 * inference and returns the first output value. name derives the task's name at runtime through
 * decryptString, which uses buildLookupName and reflectively loaded methods cached in
 * ReflectionCache. All counters and seed data live in the companion object, so every instance
 * reads and writes the same state.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.FloatBuffer
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.Interpreter

class BitmapScorer : InterpreterTask<Bitmap, Float>() {

    private val rgbConverter = PixelConverter()

    /**
     * Returns 1f when no interpreter is available. For a null bitmap it returns 1f or 2f by the
     * parity of posA + 37: posA 0 gives 37, which is odd, so 1f, while posA 1 gives 38, so 2f.
     */
    private fun scoreBitmap(bitmap: Bitmap?): Float {
        // Waits up to five seconds for the interpreter; a null result skips to the 1f return at
        // the end.
        val interpreter = interpreterFuture().get(5L, TimeUnit.SECONDS) as Interpreter?
        if (interpreter != null) {
            // Dimension 2 of input tensor 0 is taken as width and dimension 1 as height.
            val width = interpreter.getInputTensor(0).shape()[2]
            val height = interpreter.getInputTensor(0).shape()[1]

            val score: Float
            if (bitmap == null) {
                val step = posA + 37
                // Every counter update reduces the sum modulo 128, so the counters stay in 0..127.
                posB = step % 128
                if (step % 2 != 0) {
                    return 1f
                }
                score = 2f
            } else {
                // There is room for four floats, but only the first is read as the score.
                val output = FloatBuffer.allocate(4)
                val scaledBitmap: Bitmap
                // Bitmaps no larger than the input tensor are scaled, larger ones are cropped
                if (bitmap.height <= height && bitmap.width <= width) {
                    val step = posB + 23
                    posA = step % 128
                    // Passing filter false means no bilinear filtering, and the bitmap is
                    // stretched to exactly width × height.
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
                } else {
                    // The arguments go height first, then width.
                    scaledBitmap = FaceWarp.centerCrop(bitmap, height, width)
                    val step = posA + 97
                    posB = step % 128
                }

                // The converted pixel array is the model input, and the results are written into
                // output.
                interpreter.run(PixelConverter.toPixelArray(scaledBitmap), output)

                score = output[0]
            }
            return score
        }
        val step = posB + 69
        posA = step % 128
        return 1f
    }

    /**
     * These fields belong to the class rather than to an instance, so all BitmapScorer objects
     * share one set of counters and seeds.
     */
    internal companion object {
        private const val XOR_MASK = -0x42221093d164a28eL

        private var keyBytes: ByteArray? = ByteArray(0)
        private var keyOffset = 52
        private var counterA = 0
        private var counterB = 1
        private var posA = 0
        private var posB = 1
        private val charSeed: Char = '\u5d72'
        private val longSeed: Long = -4765389582770676366L
        private val intSeed: Int = 896920814

        // Builds a reflective method name from the key bytes
        private fun buildLookupName(indexSeed: Short, valueSeed: Int, lengthSeed: Int, out: Array<Any?>) {
            // The output length is 1 - 4 * lengthSeed, and the first byte comes from valueSeed.
            // Each later byte adds the next keyBytes entry, starting at index 4 - 4 * indexSeed.
            // With all three seeds zero, as decryptString passes them, size is 1 and the loop
            // returns after the first byte without reading keyBytes.
            var i = valueSeed * 3 + 109
            var j = 3 - indexSeed * 4
            val size = 1 - lengthSeed * 4
            val data = keyBytes
            val result = ByteArray(size)
            var counter = -1
            val stop = size - 1
            if (data == null) {
                i = j + stop
                counter = -1
            }
            while (true) {
                counter++
                result[counter] = i.toByte()
                if (counter == stop) {
                    // ISO-8859-1 maps each byte to the char with the same code, so the string
                    // keeps one char per byte.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                j++
                i += data!![j]
            }
        }

        // Decodes an obfuscated string; the cipher steps are looked up and invoked reflectively
        private fun decryptString(
            seed: Char,
            ivText: String?,
            keyText: String?,
            ivShift: Int,
            encoded: String?,
            out: Array<Any?>
        ) {
            var step = counterA + 45
            counterB = step % 128
            val bytesToDecrypt: CharArray?
            if (step % 2 == 0) {
                val trap = 54 / 0
                bytesToDecrypt = encoded?.toCharArray()
            } else {
                bytesToDecrypt = encoded?.toCharArray()
            }
            val key: CharArray?
            if (keyText == null) {
                key = null
            } else {
                step = counterB + 67
                counterA = step % 128
                if (step % 2 != 0) {
                    keyText.toCharArray()
                    throw NullPointerException()
                }
                key = keyText.toCharArray()
            }
            val iv: CharArray?
            if (ivText != null) {
                iv = ivText.toCharArray()
                step = counterB + 73
                counterA = step % 128
            } else {
                iv = null
            }
            val state = DecodeState()
            // A null keyText or ivText throws at these !! checks. Copying lets the tweaks below
            // change only local arrays.
            val keyLength = key!!.size
            val keyCopy = CharArray(keyLength)
            val ivLength = iv!!.size
            val ivCopy = CharArray(ivLength)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            System.arraycopy(iv, 0, ivCopy, 0, ivLength)
            // Only key char 0 is xored with seed and only iv char 2 is shifted, so iv needs at
            // least three chars; name passes four.
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            ivCopy[2] = (ivCopy[2].code + ivShift).toChar()
            val length = bytesToDecrypt!!.size
            val result = CharArray(length)
            state.index = 0
            // There is one pass per encoded char. The reflective methods read and update state,
            // and state.index advances only at the end of a successful pass.
            while (state.index < length) {
                step = counterA + 105
                counterB = step % 128
                try {
                    // Each reflective method is resolved once and stored under a fixed int key, so
                    // later passes and calls skip the class lookup.
                    val cache = ReflectionCache.methodCache
                    var first: Any? = cache[1492673220]
                    if (first == null) {
                        val classIndex = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 32
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val realtime = SystemClock.elapsedRealtime()
                        first = (ReflectionCache.loadClass(
                            classIndex,
                            (12031 - threadTime.compareTo(-1L)).toChar(),
                            realtime.compareTo(0L) + 33
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache.put(1492673220, first)
                    }
                    // The returned value is used as an index into ivCopy.
                    val ivIndex = (first as Method).invoke(null, state) as Int

                    var second: Any? = cache[620730065]
                    if (second == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 1880,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            Color.blue(0) + 37
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        buildLookupName(zero.toShort(), zero.toInt(), zero.toInt(), nameOut)
                        second = owner.getMethod(nameOut[0] as String, Any::class.java)
                        cache.put(620730065, second)
                    }
                    val keyIndex = (second as Method).invoke(null, state) as Int

                    // Indexing by state.index % 4 requires keyCopy to hold at least four chars.
                    // The product and the iv char are passed to the third method together with
                    // state.
                    val mixed = keyCopy[state.index % 4].code * 32718
                    val ivChar = ivCopy[ivIndex]
                    var third: Any? = cache[-1136335441]
                    if (third == null) {
                        val owner = ReflectionCache.loadClass(
                            107 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            54 - TextUtils.indexOf("", "")
                        ) as Class<*>
                        third = owner.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-1136335441, third)
                    }
                    (third as Method).invoke(null, state, mixed, ivChar.code)

                    val mixedKey = keyCopy[keyIndex].code * 32718
                    val ivChar2 = ivCopy[ivIndex]
                    var fourth: Any? = cache[1781493585]
                    if (fourth == null) {
                        val classIndex = (android.os.Process.myPid() shr 22) + 338
                        val classKey = (Color.green(0) + 29362).toChar()
                        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            classKey,
                            realtimeNanos.compareTo(0L) + 40
                        ) as Class<*>
                        fourth = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(1781493585, fourth)
                    }
                    // The fourth method combines the key product with the iv char, and its result
                    // replaces ivCopy[keyIndex].
                    val mixedChar = (fourth as Method).invoke(null, mixedKey, ivChar2.code) as Char

                    ivCopy[keyIndex] = mixedChar
                    // state.lastChar, left by the reflective calls, becomes the key char used for
                    // this output char.
                    keyCopy[keyIndex] = state.lastChar
                    val current = keyCopy[keyIndex]
                    val index = state.index
                    // Each output char is the encoded char xor the updated key char xor fixed
                    // terms built from the three seeds and XOR_MASK. The Long to Int to Char
                    // conversions keep only the low bits of those terms.
                    val l = current.code.toLong() xor bytesToDecrypt[index].code.toLong() xor (longSeed xor XOR_MASK)
                    val decoded = (intSeed.toLong() xor XOR_MASK).toInt().toLong() xor l xor
                        (charSeed.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                    result[index] = decoded.toInt().toChar()
                    state.index = index + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps a callee's exception in InvocationTargetException, so
                    // rethrowing the cause brings out the callee's own exception.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // result holds one decoded char per encoded char.
            out[0] = String(result)
        }
    }

    /**
     * The seed comes from the edge slop. View.getDefaultSize(0, 0) yields 0, so iv char 2 is not
     * shifted. intern returns the canonical instance of the decoded string.
     */
    override fun name(): String {
        var step = posB + 27
        posA = step % 128
        val seed = ((ViewConfiguration.getEdgeSlop() shr 16) + 35566).toChar()
        val size = View.getDefaultSize(0, 0)
        val out = arrayOfNulls<Any>(1)
        decryptString(seed, "\u0000\u0000\u0000\u0000", "", size, "", out)
        val result = (out[0] as String).intern()
        step = posA + 117
        posB = step % 128
        return result
    }

    /**
     * Because o is a non-null Bitmap, scoreBitmap's null-bitmap branch is never reached from here.
     * The counter updates around the call do not change the returned score.
     */
    override fun process(o: Bitmap): Float {
        var step = posB + 19
        posA = step % 128
        val score = scoreBitmap(o as Bitmap?)
        step = posA + 73
        posB = step % 128
        return score
    }
}
