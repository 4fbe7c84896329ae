/*
 * Scores two bitmaps against each other by converting both with PixelConverter, passing them
 * together as one input to an interpreter obtained from interpreterFuture, and reading a single
 * float back from a one-slot output buffer. process hands its pair to score, and name builds its
 * label by running decode over fixed arguments. All three methods share the companion counters
 * flowA and flowB, which each one advances modulo 128 on entry and exit; in score, the parity of
 * the entry value chooses the branch. decode assembles a string one char at a time through methods
 * looked up by reflection and cached in ReflectionRegistry.methodCache, and decodeName builds the
 * name of one of those methods from nameBytes.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit

/**
 * Runs a TFLite model on a pair of bitmaps and returns its single float output.
 */
class SimilarityScorer : InterpreterTask<Pair<Bitmap, Bitmap>, Float>() {

    private val converter = PixelConverter()
    /**
     * The same one-slot array is reused on every call; run writes the score into index 0, and
     * score reads it straight after that call.
     */
    private val scoreBuffer = FloatArray(1)

    override fun name(): String {
        val entry = flowA + 49
        flowB = entry % 128
        // The packed position for group 0 is 0L, so compareTo yields 0 and key becomes the char
        // 45005.
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val key = (packedPosition.compareTo(0L) + 45005).toChar()
        // uptimeMillis is positive once the device has booted, so compareTo yields 1 and offset
        // works out to -2060430271.
        val uptime = SystemClock.uptimeMillis()
        val offset = -2060430270 - uptime.compareTo(0L)
        val out = arrayOfNulls<Any>(1)
        decode(key, "\u0000\u0000\u0000\u0000", "", offset, "", out)
        // intern returns the pooled instance, so equal labels from repeated calls are the same
        // String object.
        val label = (out[0] as String).intern()
        val exit = flowA + 99
        flowB = exit % 128
        return label
    }

    override fun process(input: Pair<Bitmap, Bitmap>): Float {
        val entry = flowB + 105
        flowA = entry % 128
        // The score is computed before the parity check, so score's own counter updates happen
        // first.
        val result = score(input)
        // flowB stays odd, so entry is always even here
        if (entry % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val exit = flowB + 9
        flowA = exit % 128
        return result
    }

    @Suppress("UNCHECKED_CAST")
    private fun score(input: Pair<Bitmap, Bitmap>): Float {
        val entry = flowB + 119
        flowA = entry % 128
        // Only an even entry value runs inference; an odd one falls through to the block at the
        // end of the method.
        if (entry % 2 == 0) {
            // get waits at most 5 seconds and throws TimeoutException if the interpreter is still
            // not ready; a null interpreter gives a score of 0 without running the model.
            val interpreter = interpreterFuture().get(5, TimeUnit.SECONDS)
                ?: return 0f
            val inputs = arrayOfNulls<Array<Array<FloatArray>>>(2)
            // Both slots are shaped from input.first, so the preallocated arrays for the second
            // image use the first image's height and width.
            for (image in 0 until 2) {
                val height = input.first.height
                val rows = arrayOfNulls<Array<FloatArray>>(height)
                for (y in 0 until height) {
                    val width = input.first.width
                    val pixels = arrayOfNulls<FloatArray>(width)
                    var x = 0
                    while (x < width) {
                        val step = flowB + 31
                        flowA = step % 128
                        // On an odd step the pixel gets 4 channels and x jumps by 14; on an even
                        // step it gets 3 channels and x moves by one.
                        if (step % 2 != 0) {
                            pixels[x] = FloatArray(4)
                            x += 14
                            continue
                        }
                        pixels[x] = FloatArray(3)
                        x++
                    }
                    rows[y] = pixels as Array<FloatArray>
                }
                inputs[image] = rows as Array<Array<FloatArray>>
            }
            // Each slot is then replaced by element 0 of what toPixelArray returns for its own
            // bitmap.
            inputs[0] = PixelConverter.toPixelArray(input.first)[0]
            inputs[1] = PixelConverter.toPixelArray(input.second)[0]
            var ret = 0f
            try {
                // The two-element array is passed as the model's single input object, and the
                // output goes into scoreBuffer.
                interpreter.run(inputs, scoreBuffer)
                ret = scoreBuffer[0]
            } catch (e: Exception) {
                // a failed inference scores 0
            }
            val exit = flowB + 103
            flowA = exit % 128
            return ret
        }
        interpreterFuture().get(5, TimeUnit.SECONDS)
        throw NullPointerException()
    }

    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameBase = 223
        private var decodeFlowA = 0
        private var decodeFlowB = 1
        private var flowA = 0
        private var flowB = 1
        private val cipherChar = '\u255e'
        private val cipherLong = -4765389582770676366L
        private val cipherInt = 781933938

        // 0xbdddef6c2e9b5d72 as a signed long
        private const val XOR_MASK = -0x42221093d164a28eL

        /**
         * Works on copies of mask and seed, so the caller's strings are never modified. It mixes
         * key into the first mask char and offset into the third seed char. Then, for each data
         * char, it uses reflective calls on a CipherState to pick two indices and a next char, and
         * XORs the data char with the updated key char and a fixed constant.
         */
        private fun decode(key: Char, seed: String?, mask: String?, offset: Int, data: String?, out: Array<Any?>) {
            val dataChars: CharArray?
            if (data != null) {
                dataChars = data.toCharArray()
                val step = decodeFlowB + 85
                decodeFlowA = step % 128
            } else {
                dataChars = null
            }
            val maskChars = mask?.toCharArray()
            val seedChars: CharArray?
            if (seed != null) {
                val step = decodeFlowB + 75
                decodeFlowA = step % 128
                seedChars = seed.toCharArray()
            } else {
                seedChars = null
            }
            val state = CipherState()
            // mask and seed must be non-null here; a null makes !! throw NullPointerException.
            val keyLength = maskChars!!.size
            val keys = CharArray(keyLength)
            val seedLength = seedChars!!.size
            val table = CharArray(seedLength)
            System.arraycopy(maskChars, 0, keys, 0, keyLength)
            System.arraycopy(seedChars, 0, table, 0, seedLength)
            // This needs at least one mask char, and the next line needs at least three seed
            // chars; otherwise an ArrayIndexOutOfBoundsException is thrown.
            keys[0] = (keys[0].code xor key.code).toChar()
            table[2] = (table[2].code + offset).toChar()
            val length = dataChars!!.size
            val result = CharArray(length)
            // With empty data the loop never runs, no reflective lookup happens and out receives
            // an empty string.
            state.index = 0
            while (state.index < length) {
                try {
                    // Each method is looked up once per cache key and reused by later chars and
                    // later calls.
                    val cache = ReflectionRegistry.methodCache
                    var firstMethod = cache[1492673220]
                    if (firstMethod == null) {
                        firstMethod = (ReflectionRegistry.loadClass(
                            32 - Color.red(0),
                            (12029 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 34
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1492673220] = firstMethod
                    }
                    // first and second are derived from state, so they depend on the index stored
                    // in it before this char is processed.
                    val first = (firstMethod as Method).invoke(null, state) as Int

                    var secondMethod = cache[620730065]
                    if (secondMethod == null) {
                        val owner = ReflectionRegistry.loadClass(
                            1880 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 37
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero, zero, name)
                        secondMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache[620730065] = secondMethod
                    }
                    val second = (secondMethod as Method).invoke(null, state) as Int

                    // index % 4 cycles through 0, 1, 2 and 3, so this product reads only the first
                    // four key slots.
                    val mixed = keys[state.index % 4].code * 32718
                    val tableChar = table[first]
                    var stepMethod = cache[-1136335441]
                    if (stepMethod == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionRegistry.loadClass(
                            zoomTimeout.compareTo(0L) + 106,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 54
                        ) as Class<*>
                        stepMethod = owner.getMethod("", Any::class.java, Int::class.java, Int::class.java)
                        cache[-1136335441] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, mixed, tableChar.code)

                    val mixedSecond = keys[second].code * 32718
                    val tableCharSecond = table[first]
                    var charMethod = cache[1781493585]
                    if (charMethod == null) {
                        val owner = ReflectionRegistry.loadClass(
                            TextUtils.indexOf("", '0', 0) + 339,
                            (29362 - Color.green(0)).toChar(),
                            41 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>
                        charMethod = owner.getMethod("", Int::class.java, Int::class.java)
                        cache[1781493585] = charMethod
                    }
                    val nextChar = (charMethod as Method).invoke(null, mixedSecond, tableCharSecond.code) as Char

                    table[second] = nextChar
                    // The key slot picks up currentChar from state after the reflective step call
                    // has run.
                    keys[second] = state.currentChar
                    val current = keys[second]
                    val index = state.index
                    // The three constant terms do not depend on the index, so each output char is
                    // keys[second] XOR the data char XOR one fixed value, cut to 16 bits by
                    // toChar.
                    result[index] = (current.code.toLong() xor dataChars[index].code.toLong() xor
                            (cipherLong xor XOR_MASK) xor
                            (cipherInt.toLong() xor XOR_MASK).toInt().toLong() xor
                            (cipherChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    // The index is written back into state because the reflective calls read it
                    // from there.
                    state.index = index + 1
                } catch (e: Throwable) {
                    // reflective calls wrap failures; rethrow the underlying cause
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        /**
         * Builds length*2+1 bytes as a running sum: each byte is the previous value plus the next
         * source byte. With all-zero arguments, size is 1, so bytes[0] gets 109 and the method
         * returns before reading source.
         */
        private fun decodeName(start: Short, base: Byte, length: Byte, out: Array<Any?>) {
            var position = 4 - start * 2
            val source = nameBytes
            val size = length * 2 + 1
            var value = base * 2 + 109
            val bytes = ByteArray(size)
            val last = size - 1
            var i: Int
            // With no source, position advances once and its old value is added to the starting
            // value first.
            if (source == null) {
                val next = position + 1
                i = 0
                value = position + value
                position = next
            } else {
                i = 0
            }
            while (true) {
                bytes[i] = value.toByte()
                val nextI = i + 1
                if (i == last) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // This read happens only when more bytes remain, so with one byte in total, source
                // is never touched.
                val b = source!![position]
                position++
                i = nextI
                // The sum is held as an Int, but each stored byte keeps only its low 8 bits
                // through toByte.
                value = b + value
            }
        }
    }
}
