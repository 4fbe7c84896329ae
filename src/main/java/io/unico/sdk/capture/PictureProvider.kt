package io.unico.sdk.capture

/** Gives the picture of a capture as a [SourceState]: its two values make the [CapturedPicture] (CaptureFlow). */
fun interface PictureProvider {
    suspend fun providePicture(): SourceState
}
