package io.unico.sdk.capture

class ListenerNotifier(private val state: ListenerRegistry) :
    ValueHandler {

    override fun handle(o: Any?): Any? {
        return collect(o as String?)
    }

    private fun collect(s: String?): Boolean? {
        return if (s != null) {
            state.listeners().forEach {
                it.onValue(EventType.DEFAULT.code(), s)
            }
            true
        } else null
    }
}
