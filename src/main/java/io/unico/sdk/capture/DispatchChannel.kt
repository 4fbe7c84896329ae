package io.unico.sdk.capture

/** The channel a list of capture entries is dispatched on; one shared channel. */
class DispatchChannel private constructor() {
    object Shared {
        private val channel = DispatchChannel()

        fun current(): DispatchChannel = channel
    }
}
