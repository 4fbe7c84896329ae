package io.unico.sdk.capture

/**
 * Runs the wrapped fetch and forwards its failure or success to the listener.
 */
class ResultForwardingRequester(
    private val delegate: ResultFetcher,
    private val sink: RequestContract.Listener
) : RequestContract.Requester  {
    override suspend fun request(
        tenantId: String,
        transmissionBase64: String,
        environment: String
    ){
        when (val result = delegate.fetch(tenantId, transmissionBase64, environment)) {
            is FetchResult.Failure ->result.error().let { error ->
                sink.onFailure(error)
            }
            else -> sink.onSuccess((result as FetchResult.Success).value())
        }
    }
}
