package io.unico.sdk.capture

/** Named only as a type, by [CaptureState] (its view shape); it uses no members of it. */
class EmptyViewState
