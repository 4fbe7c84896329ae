package io.unico.sdk.capture

/** A successful capture; named only as a type by [SuccessHandler] and [SuccessProcessor], which use no members of it. */
interface CaptureSuccess
