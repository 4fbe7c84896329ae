package io.unico.sdk.capture

import kotlin.reflect.KClass

/** Reads the one registry, [SecurityServicesProvider], under the name some of the SDK's files use. */
object DependencyResolver {
    @JvmStatic
    fun <T : Any> resolveOrNull(kClass: KClass<T>): T? = SecurityServicesProvider.resolve(kClass)
}
