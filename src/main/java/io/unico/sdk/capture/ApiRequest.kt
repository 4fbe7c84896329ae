package io.unico.sdk.capture

/** Marks a request body the SDK sends to its API. */
interface ApiRequest
