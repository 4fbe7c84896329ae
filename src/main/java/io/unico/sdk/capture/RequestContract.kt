package io.unico.sdk.capture

/** A tenant's request with a transmission: the [Requester] that makes it and the [Listener] told how it ended. */
interface RequestContract {

    /** Makes the request for a tenant in an environment, with the transmission in Base64. */
    interface Requester {
        suspend fun request(tenantId: String, transmissionBase64: String, environment: String)
    }

    /** Told why the request failed, or the value it gave. */
    interface Listener {
        fun onFailure(error: Throwable)
        fun onSuccess(value: Any?)
    }
}
