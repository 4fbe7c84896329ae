/*
 * Streams an in-memory byte array as an OkHttp request body in 8 KiB chunks and reports
 * whole-number upload percentages to an optional callback.
 */
package io.unico.internal

import java.io.ByteArrayInputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class Icon(
    private val bytes: ByteArray,
    private val onProgress: ((Int) -> Unit)?
) : RequestBody() {
    override fun contentType(): MediaType? = null

    /**
     * A known length lets OkHttp send Content-Length instead of chunked encoding.
     */
    override fun contentLength(): Long = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        val total: Long = bytes.size.toLong()
        val buffer = ByteArray(8 * 1024)
        var uploaded: Long = 0

        ByteArrayInputStream(bytes).use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break

                // The percentage is computed before counting the current chunk: 20480 bytes
                // reports 0, 40, 80 and never 100. An empty array never reaches this, avoiding
                // division by zero.
                val uploadedPercent: Float = (uploaded * 100.0f) / total
                onProgress?.invoke(uploadedPercent.toInt())

                uploaded += read.toLong()
                sink.write(buffer, 0, read)
            }
        }
    }
}
