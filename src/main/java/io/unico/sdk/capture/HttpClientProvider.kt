package io.unico.sdk.capture

/** Gives the SDK's HTTP client; registered in the service locator by UnicoCheckLoader. */
class HttpClientProvider
