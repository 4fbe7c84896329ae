/*
 * Loads one module of two registrations, then looks each class up in turn: the counted singleton
 * through resolve and getOrNull, the factory twice through find, and a class no module registered
 * through getOrNull.
 */
package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** A loaded module's registrations: built once, or anew on each lookup for a factory. */
class ServiceLocatorTest {

    private class Once
    private class Fresh
    private class Missing

    @Test
    fun modulesRegisterSingletonsAndFactories() {
        var builds = 0
        ServiceLocator.loadModules(listOf(DependencyModule {
            ServiceLocator.register(Once::class) { builds++; Once() }
            ServiceLocator.registerFactory(Fresh::class) { Fresh() }
        }))

        assertSame(ServiceLocator.resolve(Once::class), ServiceLocator.getOrNull(Once::class))
        // Two lookups but a single build show that the singleton's lambda ran once and its result
        // was kept.
        assertEquals(1, builds)
        assertNotSame(ServiceLocator.find(Fresh::class), ServiceLocator.find(Fresh::class))
        assertNull(ServiceLocator.getOrNull(Missing::class))
    }
}
