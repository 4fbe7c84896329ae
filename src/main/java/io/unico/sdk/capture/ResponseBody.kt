package io.unico.sdk.capture

/** The body a [BodyEnvelope] carries; callers use no members. */
class ResponseBody
