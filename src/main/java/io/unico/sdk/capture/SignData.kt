package io.unico.sdk.capture

/** Named only as a type, by [CapturePayload] (its JSON object) and CaptureRequestExecutor; they use no members of it. */
class SignData
