package io.unico.sdk.capture

/** Named only as a type, the data [SelfieServiceClient] sends; callers use no members of it. */
class SelfiePayload
