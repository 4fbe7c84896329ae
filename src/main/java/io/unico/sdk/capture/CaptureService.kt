package io.unico.sdk.capture

import com.google.gson.Gson

/**
 * The capture service: submits capture codes and loads the SDK's data. Built empty (CaptureServiceModule)
 * or over a [CaptureClient] (ClientCaptureServiceProvider); subclasses built from other dependencies override its calls.
 */
open class CaptureService(private val client: CaptureClient? = null) {
    private val gson = Gson()

    /** Sends [request] through the client this service was built with. */
    open fun send(request: CaptureRequest): String? =
        (client ?: throw CaptureException(CaptureClient::class.simpleName ?: "")).send(request)

    /**
     * Sends [code] as a capture request and reads the answer as [type]. A failure comes back as the
     * [CaptureException] itself (CaptureProcessor checks the result for one).
     */
    open fun <T> submit(code: String?, context: Any?, type: Class<T>): Any? =
        try {
            val body = send(CaptureRequest(code ?: "")) ?: throw CaptureException()
            gson.fromJson(body, type) ?: throw CaptureException()
        } catch (e: CaptureException) {
            e
        }

    /** Loads the SDK's raw data (SdkLoader.loadString). */
    open suspend fun loadString(): String = send(CaptureRequest("")) ?: throw CaptureException()

    /** Loads the SDK's data, read from [loadString] (SdkLoader.loadData). */
    open suspend fun loadData(): CaptureData = gson.fromJson(loadString(), CaptureData::class.java)
}
