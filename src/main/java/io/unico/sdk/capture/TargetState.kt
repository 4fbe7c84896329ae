package io.unico.sdk.capture

/** The state [UnicoCheckLoaderloadSdkInjections16] builds from a [SourceState]'s two values. */
data class TargetState(val primary: Any?, val secondary: Any?)
