/*
 * Casts the value to List<String>, hands it to the receiver, and returns true once receive
 * returns.
 */
package io.unico.sdk.capture

class StringListHandler(
    private val receiver: StringListReceiver
): ValueHandler {

    override fun handle(value: Any?): Boolean
        = forward(value as List<String>)

    private fun forward(value: List<String>): Boolean =
        receiver
            .receive(value)
            .let { true }

}
