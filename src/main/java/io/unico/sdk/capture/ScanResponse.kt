package io.unico.sdk.capture

/** The processing's answer to a face scan: the blob the face scan session proceeds with. */
class ScanResponse(private val result: Result) {
    fun result(): Result = result

    class Result(private val scanResultBlob: String) {
        fun scanResultBlob(): String = scanResultBlob
    }
}
