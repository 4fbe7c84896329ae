package io.unico.sdk.capture

/** Input of a [CaptureCheck]; its users read no members of it. */
class CaptureCheckInput
