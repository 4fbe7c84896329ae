/*
 * Packs a YUV_420_888 camera Image into one byte array: the full Y plane, then interleaved chroma
 * pairs, with a flag that is true when V comes before U. The array is built lazily on first access
 * to frameBytes or frameFlag and is taken from a YuvBuffer that may be shared, so frames sharing
 * one buffer overwrite each other's bytes. fillFrame rewrites that same array from another image,
 * using the layout and flag fixed by the first build. Companion helpers test whether two chroma
 * planes alias the same memory and build strings through reflected methods.
 */
package io.unico.internal

import android.graphics.ImageFormat
import android.media.Image
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.customization.OzConfig
import java.lang.reflect.Method
import kotlin.experimental.inv

class CameraFrame(
    val image: Image,
    private val config: OzConfig,
    private val yuvBuffer: YuvBuffer = YuvBuffer()
) {
    val width: Int
        get() = image.width
    val height: Int
        get() = image.height
    /**
     * NONE means no locking, so the first read of frameBytes or frameFlag should happen on one
     * thread, and the Image must still be open then.
     */
    private val lazyFrame = lazy(LazyThreadSafetyMode.NONE) { computeFrame() }
    private val frame: Pair<ByteArray, Boolean>
        get() = lazyFrame.value

    /**
     * Image.timestamp is in nanoseconds, so dividing by 1000 gives microseconds.
     */
    val timestampMicros: Long
        get() = image.timestamp / 1000
    val frameBytes: ByteArray
        get() = frame.first
    val frameFlag: Boolean
        get() = frame.second

    /**
     * Keeps one array and hands it back while the requested size stays the same; a new size
     * replaces it, so every frame built from this buffer ends up pointing at the latest contents.
     */
    class YuvBuffer {
        private var cached: ByteArray? = null

        fun bufferOf(size: Int): ByteArray = cached.let {
            if (it == null || it.size != size) {
                ByteArray(size).also { buf -> cached = buf }
            } else {
                it
            }
        }
    }

    // Packs the Y plane followed by interleaved chroma; the flag is true when V comes before U.
    private fun computeFrame(): Pair<ByteArray, Boolean> =
        if (image.format == ImageFormat.YUV_420_888) {
            val cropRect = image.cropRect
            val outW = cropRect.width()
            val outH = cropRect.height()
            val planes = image.planes

            // For a 640x480 crop, ySize is 307200 and totalSize is 460800, because 4:2:0 chroma
            // adds half the luma size.
            val ySize = outW * outH
            val totalSize = ySize * 3 / 2

            val out = yuvBuffer.bufferOf(totalSize)

            val crop = cropRect.left != 0 || cropRect.top != 0 || outW != image.width || outH != image.height
            // True only when Y rows are packed at crop width and both chroma planes step by 2
            // bytes with rows of crop width, the layout in which the two chroma buffers can
            // overlap.
            val planesAreSeparate = planes[0].rowStride == outW && planes[0].pixelStride == 1 && planes[1].rowStride == outW && planes[1].pixelStride == 2 && planes[2].rowStride == outW && planes[2].pixelStride == 2

            // Forced by config: the chroma block is copied as one first byte from plane 2, then
            // ySize/2 - 1 bytes from plane 1. For 640x480 that is 1 + 153599 = 153600 bytes, which
            // assumes plane 1 starts one byte after plane 2.
            if (config.nativeNV && config.swapUV) {
                planes[0].buffer[out, 0, ySize]
                planes[2].buffer[out, ySize, 1]
                planes[1].buffer[out, ySize + 1, ySize / 2 - 1]
                out to true
            } else if (!crop && planesAreSeparate && isInterleaved(
                    planes[2], planes[1]
                )
            ) {
                // Reached without config when the write test shows plane 2's byte 1 is plane 1's
                // byte 0, so the same VU copy is valid.
                planes[0].buffer[out, 0, ySize]
                planes[2].buffer[out, ySize, 1]
                planes[1].buffer[out, ySize + 1, ySize / 2 - 1]
                out to true
            } else if (config.nativeNV && !config.swapUV) {
                // Mirror of the forced case: plane 1 supplies the first chroma byte and plane 2
                // the rest, giving UV order and a false flag.
                planes[0].buffer[out, 0, ySize]
                planes[1].buffer[out, ySize, 1]
                planes[2].buffer[out, ySize + 1, ySize / 2 - 1]
                out to false
            } else if (!crop && planesAreSeparate && isInterleaved(
                    planes[1], planes[2]
                )
            ) {
                planes[0].buffer[out, 0, ySize]
                planes[1].buffer[out, ySize, 1]
                planes[2].buffer[out, ySize + 1, ySize / 2 - 1]
                out to false
            } else {
                // Fallback for cropped or irregular layouts: each plane is copied separately, with
                // plane 2 written from ySize and plane 1 from ySize + 1 at a step of 2, which
                // yields VU order and so a true flag.
                YuvPlanes.extractPlaneCropped(planes[0], out, 0, 1, 0, cropRect)

                YuvPlanes.extractPlaneCropped(planes[1], out, ySize + 1, 2, 1, cropRect)
                YuvPlanes.extractPlaneCropped(planes[2], out, ySize, 2, 1, cropRect)

                out to true
            }

        } else {
            // Any format other than YUV_420_888 is rejected, with the format code appended to the
            // message.
            throw IllegalArgumentException(
                decryptString("", ViewConfiguration.getMinimumFlingVelocity() shr 16).intern() + image.format
            )
        }

    /**
     * Reading frameBytes first builds the array from the constructor's image if that has not
     * happened yet. The given image is then read at this frame's width and height, not its crop,
     * and its chroma order follows frameFlag.
     */
    fun fillFrame(image: Image) {
        val bytes = frameBytes
        val width = this.width
        val height = this.height
        val rowStride = width

        YuvPlanes.extractPlane(bytes, 0, rowStride, 1, image.planes[0], width, height)

        val outW: Int = width
        val outH: Int = height
        val ySize = outW * outH
        if (frameFlag) {
            // Chroma is half resolution: outH / 2 rows, each holding outW / 2 pairs in outW bytes.
            YuvPlanes.extractPlane(bytes, ySize + 1, outW, 2, image.planes[1], outW / 2, outH / 2)
            YuvPlanes.extractPlane(bytes, ySize, outW, 2, image.planes[2], outW / 2, outH / 2)
        } else {
            YuvPlanes.extractPlane(bytes, ySize, outW, 2, image.planes[1], outW / 2, outH / 2)
            YuvPlanes.extractPlane(bytes, ySize + 1, outW, 2, image.planes[2], outW / 2, outH / 2)
        }
    }

    companion object {
        private const val CIPHER_KEY = -4316750444817847359L

        private val METHOD_NAME_TABLE = byteArrayOf()

        /*
         * Checks whether both planes are views of the same memory: a byte of the first
         * plane is flipped and read back through the second, then restored.
         */
        private fun isInterleaved(
            plane: Image.Plane, other: Image.Plane
        ): Boolean {
            // If the two bytes already differ, the planes cannot share memory, so the write test
            // is skipped.
            if (plane.buffer.get(1) != other.buffer.get(0)) return false
            val original = plane.buffer.get(1)
            val flipped = original.inv()
            // A failed put, for example on a read-only buffer, counts as not interleaved.
            return try {
                plane.buffer.put(1, flipped)
                other.buffer.get(0) == flipped
            } catch (e: Exception) {
                false
            } finally {
                // Runs on every path so the image keeps its original byte.
                try {
                    plane.buffer.put(1, original)
                } catch (e: Exception) {
                }
            }
        }

        // Decodes an obfuscated string constant.
        private fun decryptString(encoded: String, seed: Int): String {
            val chars = encoded.toCharArray()
            val state = StringCipher()
            val decoded = StringCipher.prepare(CIPHER_KEY xor 0x57033f0a09b3bc61L, chars, seed)
            state.index = 4
            // Characters from index 4 on are each mixed by XOR with one of the first four (index %
            // 4), passed through a reflected transform, and the state is advanced by a second
            // reflected call.
            while (state.index < decoded.size) {
                val index = state.index
                state.offset = index - 4
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val position = (index - 4).toLong()
                try {
                    val methods = ReflectionCache.methods
                    // The looked-up Method is stored in ReflectionCache.methods under a fixed key,
                    // so loadClass and getMethod run only on the first use.
                    var transform = methods[1397409488]
                    if (transform == null) {
                        val target = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 650,
                            (ExpandableListView.getPackedPositionGroup(0L) + 58974).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 33
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        transform = target.getMethod(methodName(0, -1, 0), longType, longType, longType)
                        methods[1397409488] = transform
                    }
                    decoded[index] = (transform as Method).invoke(null, mixed, position, CIPHER_KEY) as Char

                    var advance = methods[917216531]
                    if (advance == null) {
                        val target = ReflectionCache.loadClass(
                            2727 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 8912).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 38
                        ) as Class<*>
                        advance = target.getMethod(methodName(0, -1, 1), Any::class.java, Any::class.java)
                        methods[917216531] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException,
                    // so the cause is rethrown.
                    throw e.cause ?: e
                }
            }
            // The first four characters serve only as mixing keys and are left out of the result.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds a reflective method name from the lookup table.
        private fun methodName(length: Int, start: Int, seed: Int): String {
            // A length of n yields 3n + 1 bytes. Each byte after the first is the previous value
            // minus a table entry, read from index start + 5 onward. With length 0, the first byte
            // is returned before the table is read.
            var tableIndex = start + 4
            val table = METHOD_NAME_TABLE
            val size = length * 3 + 1
            var value = seed + 71
            val out = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                tableIndex++
                out[position] = value.toByte()
                if (position == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                value += -table[tableIndex]
            }
        }
    }
}
