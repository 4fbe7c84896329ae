package io.unico.liveness.sdk.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Starting the liveness SDK stops before the licence is read: building its config (OzConfig's
 * UICustomization, ToolbarCustomization's default title) needs a hidden string.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OzLivenessSDKTest {

    @Test
    fun initStopsAtTheConfigsHiddenString() {
        val error = assertThrows(ExceptionInInitializerError::class.java) {
            OzLivenessSDK.init(RuntimeEnvironment.getApplication(), emptyList(), null)
        }

        assertEquals("hidden name: not readable in this copy", error.cause?.message)
    }
}
