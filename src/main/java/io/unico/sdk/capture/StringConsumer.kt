package io.unico.sdk.capture

/** Takes a description string. */
interface StringConsumer {
    suspend fun consume(description: String)
}
