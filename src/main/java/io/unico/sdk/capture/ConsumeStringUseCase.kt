/*
 * Forwards a given string unchanged to its StringConsumer when invoked as a suspending function.
 */
package io.unico.sdk.capture

internal class ConsumeStringUseCase(
    private val consumer: StringConsumer
) {
    suspend operator fun invoke(description: String) {
        consumer.consume(description)
    }
}
