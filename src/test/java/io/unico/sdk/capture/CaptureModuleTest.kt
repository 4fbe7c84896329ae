package io.unico.sdk.capture

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** CaptureModule's modules register their providers, so that their types resolve once loaded. */
@RunWith(RobolectricTestRunner::class)
class CaptureModuleTest {

    @Test
    fun loadedModulesResolveTheirProviders() {
        ServiceLocator.loadModules(listOf(CaptureModule.createModule("token"), CaptureModule.module()))

        assertNotNull(ServiceLocator.resolve(StandaloneComponent::class))
        assertNotNull(ServiceLocator.resolve(IntentListener::class))
        assertNotNull(ServiceLocator.resolve(CaptureConfig::class))
    }
}
