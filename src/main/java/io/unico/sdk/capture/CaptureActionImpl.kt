package io.unico.sdk.capture

/** Its [run] over the repository is logic no file shows: left to a subclass. */
abstract class CaptureActionImpl(private val repository: CaptureRepository) : CaptureAction
