package io.unico.sdk.capture

/** Named only as a type, by [CaptureSubmitter], [SessionRepository]; they use no members of it. */
interface SubmitCallback
