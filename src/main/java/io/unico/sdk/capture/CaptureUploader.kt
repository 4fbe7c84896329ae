package io.unico.sdk.capture

/** Uploads a capture and gives the server's answer (CaptureUploadRepository). */
interface CaptureUploader {
    suspend fun upload(): CaptureResponse
}
