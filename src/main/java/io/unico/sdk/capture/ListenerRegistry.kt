package io.unico.sdk.capture

/** Holds the capture listeners that the notifiers tell of events, values and a ready loader. */
interface ListenerRegistry {
    fun listeners(): List<Listener>

    /** A registered listener; [key] names what happened (see EventKind, EventType, EventKeys). */
    interface Listener {
        fun onEvent(key: Any, value: Any)

        fun onValue(key: Any, value: String)

        fun onLoaderReady(key: Any, loader: LoaderContext)
    }
}
