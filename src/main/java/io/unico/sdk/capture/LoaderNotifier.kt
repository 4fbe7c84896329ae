package io.unico.sdk.capture

public class LoaderNotifier public constructor(private val registry: ListenerRegistry) : ResultMapper {
    override fun map(value: Any?): Any? {
        return notifyListeners((value as LoaderContext?))
    }

    // Notifies every registered listener; yields null when no loader is given.
    private fun notifyListeners(loader: LoaderContext?): Boolean? {
        return if (loader != null) true.also {
            registry.listeners().forEach {
                it.onLoaderReady(LoaderEvent.Factory.create(), loader)
            }
        } else null
    }
}
