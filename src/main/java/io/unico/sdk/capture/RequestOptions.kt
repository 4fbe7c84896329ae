package io.unico.sdk.capture

/** The options of a [RequestInterceptor]; [Default] is the one [CaptureFlowFactory] uses. */
open class RequestOptions {
    class Default : RequestOptions()
}
