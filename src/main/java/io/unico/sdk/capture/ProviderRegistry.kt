package io.unico.sdk.capture

import kotlin.reflect.KClass

/**
 * Process-wide registry of lazily built instances, keyed by their class. The SDK's modules fill it
 * (register: built once, on the first lookup; registerFactory: built on every lookup) and its
 * providers read it; a lookup of a class nobody registered gives null.
 */
object SecurityServicesProvider {

    /** Runs each module's registrations. */
    @JvmStatic
    fun loadModules(modules: List<SecurityModule>) {
        modules.forEach { it.inject() }
    }

    @JvmStatic
    fun register(modules: List<SecurityModule>) = loadModules(modules)

    @JvmStatic
    fun install(module: SecurityModule) = module.inject()

    private val providers: MutableMap<KClass<*>, Lazy<Any?>> = LinkedHashMap()
    private val factories: MutableMap<KClass<*>, () -> Any?> = LinkedHashMap()

    @JvmStatic
    fun register(kClazz: KClass<*>, builder: () -> Any?) {
        synchronized(providers) { providers[kClazz] = lazy { builder() } }
    }

    @JvmStatic
    fun registerSingleton(kClazz: KClass<*>, builder: () -> Any?) = register(kClazz, builder)

    @JvmStatic
    fun registerFactory(kClazz: KClass<*>, builder: () -> Any?) {
        synchronized(providers) { factories[kClazz] = builder }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> resolve(kClazz: KClass<T>): T? {
        val factory = synchronized(providers) { factories[kClazz] }
        return (factory?.invoke() ?: synchronized(providers) { providers[kClazz] }?.value) as T?
    }

    @JvmStatic fun <T : Any> getOrNull(kClass: KClass<T>): T? = resolve(kClass)
    @JvmStatic fun <T : Any> find(kClass: KClass<T>): T? = resolve(kClass)
    @JvmStatic fun <T : Any> findInstance(kClass: KClass<T>): T? = resolve(kClass)
    @JvmStatic fun <T : Any> get(kClass: KClass<T>): T? = resolve(kClass)
    @JvmStatic fun <T : Any> getService(kClass: KClass<T>): T? = resolve(kClass)
    @JvmStatic fun <T : Any> getInstance(kClass: KClass<T>): T? = resolve(kClass)
    @JvmStatic fun <T : Any> getCachedClass(kClass: KClass<T>): T? = resolve(kClass)
    @JvmStatic fun <T : Any> lookup(kClass: KClass<T>): T? = resolve(kClass)
    @JvmStatic fun <T : Any> findService(kClass: KClass<T>): T? = resolve(kClass)

    @JvmStatic
    fun resetAll(views: List<ImageView>) {
        val iterator = views.iterator()
        while (iterator.hasNext()) {
            iterator.next().release()
        }
    }
}
