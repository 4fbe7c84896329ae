/*
 * Uploads one captured image and returns the server's reply, falling back to an empty
 * CaptureResponse when no usable reply comes back. upload takes an image from captureSource and
 * encodes it to base64. It then sends it to the configured server URL, under a request path and a
 * body key that both come from decode. The companion's init blocks and property initializers run
 * in textual order: the tables and counters are set first, then legacyBodyKey and legacyPath are
 * built with decode, then flowMark is updated. decode builds each string through helper methods
 * found by reflection and kept in MethodResolver.cache, whose names decodeName builds from
 * nameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

class CaptureUploadRepository(
    private val requestBuilder: RequestBuilder,
    private val endpointConfig: EndpointConfig,
    private val captureSource: CaptureSource
) : CaptureUploader {

    /**
     * Capture and encoding run before the try, so their exceptions reach the caller; only failures
     * while building, sending or reading the request are turned into an empty response.
     */
    override suspend fun upload(): CaptureResponse {
        val capture = captureSource.capture()
        val imageBase64 = CaptureEncoder.encode(capture)

        try {

            // The body is a one-entry map from the decoded key to the base64 image; intern()
            // returns the canonical String instance for each decoded text.
            val responseJson =
                requestBuilder.url(endpointConfig.serverUrl())
                    .path(
                        decode(
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 45249).toChar(),
                            6 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            Process.getGidForName("") + 1
                        ).intern()
                    )
                    .body(
                        mutableMapOf(
                            decode(
                                (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                                5 - (Process.myPid() shr 22),
                                6 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ).intern() to imageBase64
                        )
                    )

            // A null result from execute ends the upload early with a default response.
            val response = responseJson.execute(CaptureResponse::class.java)
                ?: return CaptureResponse()

            // flowMark stays in 0..127 for non-negative flowSeed; with flowSeed 0 it becomes 121 %
            // 128 = 121.
            val step = flowSeed + 121
            flowMark = step % 128

            // The safe cast returns a default response if the executed result is not a
            // CaptureResponse.
            return response as? CaptureResponse ?: CaptureResponse()
        } catch (exception: Exception) {
            return CaptureResponse()
        }

    }

    companion object {
        /**
         * The name table and name seed are read by decodeName, and the char table and key by
         * decode; all are shared by every instance.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var charKey = 0L
        private var charTable: CharArray = CharArray(0)

        // Counters that steer the branches taken while decoding.
        private var decodeMark = 0
        private var decodeSeed = 0
        private var flowSeed = 0
        private var flowMark = 0

        /**
         * This block must precede the legacy initializers below, because decode reads charTable,
         * charKey and decodeSeed, and decodeName reads nameTable.
         */
        init {
            initNameTable()
            decodeMark = 0
            decodeSeed = 1
            flowSeed = 0
            flowMark = 1
            initCharTable()
        }

        /**
         * Computed once when the class is initialized, as is legacyPath below.
         */
        @JvmField
        @Deprecated("")
        var legacyBodyKey: String = decode(
            (SystemClock.uptimeMillis().sign - 1).toChar(),
            5 - Drawable.resolveOpacity(0, 0),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 6
        ).intern()

        @JvmField
        @Deprecated("")
        var legacyPath: String = decode(
            (KeyEvent.getModifierMetaStateMask().toByte() + 45250).toChar(),
            SystemClock.elapsedRealtimeNanos().sign + 5,
            ViewConfiguration.getTapTimeout() shr 16
        ).intern()

        /**
         * Runs after both legacy strings are built; with flowSeed 0, flowMark becomes 119.
         */
        init {
            val step = flowSeed + 119
            flowMark = step % 128
        }

        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 153
        }

        private fun initCharTable() {
            charTable = charArrayOf()
            charKey = -4254673194907559960L
        }

        // Looks a helper method up once and keeps it in the shared cache.
        private inline fun resolve(key: Int, lookup: () -> Method): Method {
            val cache = MethodResolver.cache
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return method as Method
        }

        /**
         * The helper is called statically with the cursor as both arguments; decode's loops stop
         * only once cursor.index reaches the length, and this call is the only step there that can
         * change it.
         */
        private fun advance(cursor: DecodeCursor) {
            resolve(1381282073) {
                val owner = MethodResolver.resolveClass(
                    Color.red(0) + 2535,
                    (Process.myTid() shr 22) + 27,
                    View.MeasureSpec.getMode(0).toChar()
                ) as Class<*>
                val first = nameTable!![0]
                owner.getMethod(
                    decodeName((first - 1).toByte(), first.toShort(), (first - 1).toByte().toInt()),
                    Any::class.java,
                    Any::class.java
                )
            }.invoke(null, cursor, cursor)
        }

        // Rebuilds a string from the char table, one char per position, through reflectively resolved helpers.
        private fun decode(key: Char, length: Int, offset: Int): String {
            try {
                val cursor = DecodeCursor()
                // The first pass fills one Long per position; the second turns them into chars.
                val values = LongArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    // With decodeSeed 1, step is 34, which is even, so the char at offset +
                    // position is read; an odd step reads at offset shifted right by position
                    // instead.
                    val step = decodeSeed + 33
                    decodeMark = step % 128
                    val source = if (step % 2 != 0) charTable[offset shr position] else charTable[offset + position]

                    // The source char's code goes to a helper that returns a Long.
                    val mixed = resolve(-227177655) {
                        val owner = MethodResolver.resolveClass(
                            944 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            58 - ImageFormat.getBitsPerPixel(0),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 48347).toChar()
                        ) as Class<*>
                        val shifted = (nameTable!![0] - 1).toByte()
                        owner.getMethod(
                            decodeName(shifted, shifted.toShort(), shifted.toInt()),
                            Int::class.javaPrimitiveType
                        )
                    }.invoke(null, source.code) as Long

                    // A second helper combines that Long with the position, charKey and the key
                    // char's code.
                    val result = resolve(1361024280) {
                        val owner = MethodResolver.resolveClass(
                            3128 - TextUtils.indexOf("", ""),
                            Color.green(0) + 28,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        val table = nameTable!!
                        val shifted = (table[0] - 1).toByte()
                        val size = table.size.toByte()
                        owner.getMethod(
                            decodeName(shifted, size.toShort(), (size - 4).toByte().toInt()),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                    }.invoke(null, mixed, position.toLong(), charKey, key.code) as Long

                    values[position] = result
                    advance(cursor)
                }

                val chars = CharArray(length)
                cursor.index = 0
                // With decodeSeed 1, decodeMark becomes 72, so check is 163 on each pass, because
                // decodeMark does not change in the loop; decodeSeed becomes 35, and the next
                // decode call's first step is 68.
                val start = decodeSeed + 71
                decodeMark = start % 128
                while (cursor.index < length) {
                    val position = cursor.index
                    val check = decodeMark + 91
                    decodeSeed = check % 128
                    // toInt then toChar keeps only the low 16 bits of each value.
                    chars[position] = values[position].toInt().toChar()
                    advance(cursor)
                    if (check % 2 == 0) {
                        throw NullPointerException()
                    }
                }
                return String(chars)
            } catch (error: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing its cause passes on the helper's own exception.
                throw error.cause ?: error
            }
        }

        // Builds a lookup name from the name table; each byte becomes the char of the same value.
        private fun decodeName(start: Byte, seed: Short, size: Int): String {
            val table = nameTable
            var index = 4 - start * 2
            var value = 101 - seed
            val length = 1 - size * 2
            val bytes = ByteArray(length)
            val last = length - 1
            // Without a table, the first value becomes the start index minus the seeded value, and
            // the index moves up by one.
            if (table == null) {
                value = index++ - value
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                // Returning right after the last slot is written makes the string exactly length
                // chars long.
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                val delta = table!![index]
                index++
                value += -delta
            }
        }
    }
}
