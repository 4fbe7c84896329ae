package io.unico.internal

/**
 * The results endpoint that ResultPollerTask polls: [have] fetches the next batch of encoded results,
 * [left] acknowledges them up to a batch's last id. The endpoint itself no file of this copy shows:
 * the program binds it; with none bound, every call fails and the poller waits for its next round.
 */
internal object ResultSync {
    /** A fetched batch: the encoded results, whether more wait, and the id of the last one. */
    class Batch(val results: List<String>, val more: Boolean, val lastWid: Long)

    interface Endpoint {
        fun have(): Batch

        fun left(lastWid: Long)
    }

    @Volatile
    private var endpoint: Endpoint? = null

    fun bind(endpoint: Endpoint) {
        this.endpoint = endpoint
    }

    fun have(): Batch = endpoint().have()

    fun left(lastWid: Long) = endpoint().left(lastWid)

    private fun endpoint(): Endpoint = endpoint ?: throw IllegalStateException("no results endpoint is bound")
}
