package io.unico.sdk.capture

/** Named only as a type, by [Handler]; they use no members of it. */
class SdkCallbackInfo
