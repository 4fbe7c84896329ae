package io.unico.sdk.capture

/** An image sent with a request. */
interface ImagePayload
