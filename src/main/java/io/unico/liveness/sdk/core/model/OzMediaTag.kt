package io.unico.liveness.sdk.core.model

/**
 * What a captured media shows. A media writes its tag to a parcel as [value] and reads it back with
 * valueOf, so [value] is the constant's name.
 */
enum class OzMediaTag {
    Blank,
    VideoSelfieOneShot;

    val value: String
        get() = name
}
