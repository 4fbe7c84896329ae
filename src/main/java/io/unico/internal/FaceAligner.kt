/*
 * Provides a TensorFlow Lite ImageOperator that resizes an RGB TensorImage to a fixed output
 * height and width. apply first checks the colour space. It then either scales the bitmap straight
 * to size or, when the image is smaller than the output in either dimension, uses
 * FaceWarp.centerCrop, and it reloads the result into the same TensorImage. The companion builds
 * the precondition's message prefix at runtime from character data, through static methods looked
 * up by reflection and cached by numeric key.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import org.tensorflow.lite.support.image.ColorSpaceType
import org.tensorflow.lite.support.image.ImageOperator
import org.tensorflow.lite.support.image.TensorImage
import support.Preconditions
import java.lang.reflect.Method
import kotlin.math.sign

class FaceAligner(
    private val outputHeight: Int,
    private val outputWidth: Int
) : ImageOperator {

    /**
     * Both sizes ignore the input dimensions, so the pipeline always sees outputHeight by
     * outputWidth.
     */
    override fun getOutputImageHeight(height: Int, width: Int): Int = outputHeight
    override fun getOutputImageWidth(height: Int, width: Int): Int = outputWidth

    /**
     * Maps an output point back to input coordinates by the size ratios. For example, with a
     * 112-wide output and a 448-wide input, x = 10 becomes 10 * 448 / 112 = 40.
     */
    override fun inverseTransform(point: PointF, height: Int, width: Int): PointF = PointF(
        point.x * width / outputWidth,
        point.y * height / outputHeight
    )

    /**
     * Checks that [input] holds an RGB image and replaces its bitmap with one of the output size:
     * scaled when it is at least that large in both dimensions, otherwise center-cropped to cover it.
     *
     * @param input input image state
     * @return the same [input], now holding the resized bitmap
     */
    override fun apply(input: TensorImage): TensorImage {

        // A non-RGB image fails with the decoded prefix followed by its colour space name. The
        // message is built on every call, even when the check passes, because arguments are
        // evaluated first.
        Preconditions.checkArgument(
            input.colorSpaceType == ColorSpaceType.RGB,
            decode(
                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                KeyEvent.getDeadChar(0, 0),
                51 - (ViewConfiguration.getEdgeSlop() shr 16)
            ).intern() + input.colorSpaceType.name
        )

        val transformedImage: Bitmap

        val height: Int = input.getBitmap().height
        val width: Int = input.getBitmap().width

        // Direct scaling needs both dimensions at least as large as the output, and it does not
        // keep aspect ratio. For a 112x112 output, 640x480 is scaled directly, while 100x480 goes
        // to centerCrop, which enlarges it to cover the target and trims the overflow.
        transformedImage = if (height >= outputHeight && width >= outputWidth) {
            Bitmap.createScaledBitmap(input.getBitmap(), outputWidth, outputHeight, true)
        } else {
            FaceWarp.centerCrop(input.getBitmap(), outputHeight, outputWidth)
        }

        // load replaces the image contents, so the caller's TensorImage is changed in place and
        // returned.
        input.load(transformedImage)
        return input
    }

    private companion object {
        const val NAME_SEED = 187
        val NAME_BYTES: ByteArray? = byteArrayOf()
        const val CHAR_KEY = -2592588104308725397L
        val ENCODED_CHARS = charArrayOf()

        /**
         * Decodes [length] characters of [ENCODED_CHARS] starting at [offset], using methods
         * resolved by reflection and cached in [ReflectionCache.methodCache].
         */
        private fun decode(key: Char, offset: Int, length: Int): String {
            // The loops have no increment of their own. state.index moves only through the
            // reflected call at the end of each pass, which receives state as both arguments.
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                val encoded = ENCODED_CHARS[offset + position]

                // First step turns the encoded character's code into a Long. Its Method is
                // resolved once, stored under -591996284, and reused by later calls.
                val charValue: Long = try {
                    var method = ReflectionCache.methodCache[-591996284]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            SystemClock.uptimeMillis().sign + 2683,
                            (Color.argb(0, 0, 0, 0) + 29447).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 44
                        ) as Class<*>
                        // Gives methodName the arguments 1, -1 and size 0, so the looked-up name
                        // is one character long.
                        val first = (NAME_SEED and 5).toByte()
                        val second = (-first).toByte()
                        method = owner.getMethod(
                            methodName(first.toInt(), second.toInt(), (second + 1).toByte().toShort()),
                            Integer.TYPE
                        )
                        ReflectionCache.methodCache[-591996284] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause exposes the helper's own exception, while lookup errors
                    // without a cause are rethrown unchanged.
                    throw e.cause ?: e
                }

                val index = state.index.toLong()
                // Second step passes the Long, its position, CHAR_KEY and the key character to a
                // four-argument static method cached under 1636254147.
                val mixed: Long = try {
                    var method = ReflectionCache.methodCache[1636254147]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 1209,
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            40 - TextUtils.indexOf("", '0')
                        ) as Class<*>
                        // 187 and 6 is 2, so the arguments are 2, -1 and size 0, again giving a
                        // one-character name.
                        val first = (NAME_SEED and 6).toByte()
                        val second = (first - 3).toByte()
                        val longType = java.lang.Long.TYPE
                        method = owner.getMethod(
                            methodName(first.toInt(), second.toInt(), (second + 1).toByte().toShort()),
                            longType, longType, longType, Integer.TYPE
                        )
                        ReflectionCache.methodCache[1636254147] = method
                    }
                    (method as Method).invoke(null, charValue, index, CHAR_KEY, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed

                // Advances state.index
                try {
                    // Both loops share the cache key -1194205056. Whichever loop runs first
                    // resolves the Method, and the other reuses it without loading its class.
                    var method = ReflectionCache.methodCache[-1194205056]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1087 - TextUtils.indexOf("", "", 0, 0),
                            (18491 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 35
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        method = owner.getMethod(
                            methodName(first.toInt(), second.toInt(), (second + 1).toByte().toShort()),
                            Any::class.java, Any::class.java
                        )
                        ReflectionCache.methodCache[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val chars = CharArray(length)
            // Reset is required because the first pass leaves the index at length.
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // toInt keeps the low 32 bits and toChar the low 16, so only the bottom 16 bits of
                // each mixed value survive.
                chars[position] = values[position].toInt().toChar()

                // Advances state.index
                try {
                    var method = ReflectionCache.methodCache[-1194205056]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            Process.getElapsedCpuTime().sign + 1086,
                            (18491 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            35 - KeyEvent.keyCodeFromString("")
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        method = owner.getMethod(
                            methodName(first.toInt(), second.toInt(), (second + 1).toByte().toShort()),
                            Any::class.java, Any::class.java
                        )
                        ReflectionCache.methodCache[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        /** Builds the name of a reflected method from [NAME_BYTES]. */
        private fun methodName(seed: Int, start: Int, size: Short): String {
            // Writes the running value as each byte, then adds the next NAME_BYTES entry. Reads
            // start at index start + 5 because source is incremented before use. The length is
            // size * 4 + 1, so size 0 returns after one byte without reading the array.
            var value = 106 - seed * 2
            val bytes = NAME_BYTES
            var source = start + 4
            val length = size * 4 + 1
            val result = ByteArray(length)
            var position = -1
            val last = length - 1
            // With no byte table, the first byte is shifted by last instead.
            if (bytes == null) {
                value += last
                position = -1
            }
            while (true) {
                source++
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the character of the same unsigned value, so
                    // negative bytes become characters 128 to 255.
                    return String(result, Charsets.ISO_8859_1)
                }
                value += bytes!![source]
            }
        }
    }
}
