package io.unico.internal

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** A request body of [bytes] that reports the share written so far (0..1) to [onProgress]. */
class ProgressRequestBody(
    private val bytes: ByteArray,
    private val onProgress: (Float) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = null

    override fun contentLength(): Long = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        var written = 0
        while (written < bytes.size) {
            val count = minOf(CHUNK, bytes.size - written)
            sink.write(bytes, written, count)
            written += count
            onProgress(written.toFloat() / bytes.size)
        }
        if (bytes.isEmpty()) onProgress(1f)
    }

    private companion object {
        const val CHUNK = 8192
    }
}
