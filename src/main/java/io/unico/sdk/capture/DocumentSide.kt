package io.unico.sdk.capture

/** The side of a document a capture shows. */
enum class DocumentSide {
    FRONT,
    BACK,
}
