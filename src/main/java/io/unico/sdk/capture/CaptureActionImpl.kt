package io.unico.sdk.capture

class CaptureActionImpl(private val repository: CaptureRepository) : CaptureAction
