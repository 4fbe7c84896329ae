package io.unico.sdk.capture

/** What a [ReadResultSource] gives. */
interface ReadResult
