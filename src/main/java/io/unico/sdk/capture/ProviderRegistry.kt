package io.unico.sdk.capture

import kotlin.reflect.KClass

/**
 * Process-wide registry of lazily built instances, keyed by their class.
 */
object SecurityServicesProvider {

    /** Runs each module's registrations. */
    @JvmStatic
    fun loadModules(modules: List<SecurityModule>) {
        modules.forEach { it.load() }
    }

    private val providers: MutableMap<KClass<*>, Lazy<Any>> = LinkedHashMap()

    @JvmStatic
    fun <T : Any> register(kClazz: KClass<T>, builder: () -> T) {
        providers[kClazz] = lazy { builder() }
    }

    @JvmStatic
    fun <T : Any> resolve(kClazz: KClass<T>): Any? {
        return providers[kClazz]?.value
    }

    @JvmStatic
    fun resetAll(views: List<ImageView>) {
        val iterator = views.iterator()
        while (iterator.hasNext()) {
            iterator.next().release()
        }
    }
}
