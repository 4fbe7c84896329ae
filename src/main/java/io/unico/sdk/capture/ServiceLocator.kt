package io.unico.sdk.capture

import kotlin.reflect.KClass

/**
 * Process-wide registry the SDK's modules fill and its providers read: each class maps to a
 * builder, run once (register, registerSingleton) or on every lookup (registerFactory).
 * The lookups return null for a class nobody registered; callers throw their own error then.
 */
object ServiceLocator {

    private val builders: MutableMap<KClass<*>, () -> Any?> = LinkedHashMap()

    /** Runs each module's registrations, in order. */
    @JvmStatic
    fun loadModules(modules: List<DependencyModule>) {
        modules.forEach { it.inject() }
    }

    @JvmStatic
    fun register(modules: List<DependencyModule>) = loadModules(modules)

    @JvmStatic
    fun install(module: DependencyModule) = module.inject()

    /** Registers a builder run once, on the first lookup. */
    @JvmStatic
    fun register(kClass: KClass<*>, builder: () -> Any?) {
        val once = lazy(builder)
        synchronized(builders) { builders[kClass] = { once.value } }
    }

    @JvmStatic
    fun registerSingleton(kClass: KClass<*>, builder: () -> Any?) = register(kClass, builder)

    /** Registers a builder run on every lookup. */
    @JvmStatic
    fun registerFactory(kClass: KClass<*>, builder: () -> Any?) {
        synchronized(builders) { builders[kClass] = builder }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getOrNull(kClass: KClass<T>): T? {
        val builder = synchronized(builders) { builders[kClass] } ?: return null
        return builder() as T?
    }

    @JvmStatic fun <T : Any> resolve(kClass: KClass<T>): T? = getOrNull(kClass)
    @JvmStatic fun <T : Any> find(kClass: KClass<T>): T? = getOrNull(kClass)
    @JvmStatic fun <T : Any> findInstance(kClass: KClass<T>): T? = getOrNull(kClass)
    @JvmStatic fun <T : Any> get(kClass: KClass<T>): T? = getOrNull(kClass)
    @JvmStatic fun <T : Any> getService(kClass: KClass<T>): T? = getOrNull(kClass)
    @JvmStatic fun <T : Any> getInstance(kClass: KClass<T>): T? = getOrNull(kClass)
    @JvmStatic fun <T : Any> getCachedClass(kClass: KClass<T>): T? = getOrNull(kClass)
}

/** Names the SDK's files use for the same registry. */
typealias DependencyContainer = ServiceLocator
typealias DependencyRegistry = ServiceLocator
typealias ServiceRegistry = ServiceLocator
typealias InstanceRegistry = ServiceLocator
