package io.unico.sdk.capture

/** The state [TargetStateMapper] builds from a [SourceState]'s two values. */
data class TargetState(val primary: Any?, val secondary: Any?)
