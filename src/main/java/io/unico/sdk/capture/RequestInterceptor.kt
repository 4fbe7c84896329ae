package io.unico.sdk.capture

/** The capture API client's request interceptor, with its options. */
class RequestInterceptor(val options: RequestOptions)
