package io.unico.sdk.capture

/** Gives the receivers that a list of capture entries is dispatched to. */
interface ReceiverSource {
    fun receivers(): List<Receiver>

    interface Receiver {
        fun receive(channel: DispatchChannel, entries: List<CaptureEntry>)
    }
}
