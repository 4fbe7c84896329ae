package io.unico.internal

/**
 * Metadata sent with a folder or a media upload: the media's tags and metadata by media name, and
 * whether the front camera took it.
 */
internal data class MediaUploadMetadata(
    val frontCamera: Boolean,
    val mediaTags: Map<String, List<String>> = emptyMap(),
    val mediaMetadata: Map<String, Map<String, Any>> = emptyMap()
)

/** Starts the upload metadata of a capture. */
internal object MediaUploadMetadataFactory {
    fun create(frontCamera: Boolean): MediaUploadMetadata = MediaUploadMetadata(frontCamera)
}
