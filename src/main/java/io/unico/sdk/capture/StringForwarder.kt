/*
 * Sends a string to a StringReceiver through forward, or to a listener's onSuccess when invoked as
 * a function.
 */
package io.unico.sdk.capture

class StringForwarder private constructor(
    private val target: StringReceiver?,
    private val listener: OutcomeListener?
) : (String) -> Unit {

    constructor(target: StringReceiver) : this(target, null)

    /**
     * Internal, so only this module can build the listener form.
     */
    internal constructor(listener: OutcomeListener) : this(null, listener)

    fun forward(storyPlayerSkin: String) {
        target?.receive(storyPlayerSkin)
    }

    override fun invoke(path: String) {
        listener?.onSuccess(path)
    }
}
