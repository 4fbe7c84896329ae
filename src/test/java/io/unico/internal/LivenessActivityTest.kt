package io.unico.internal

import android.app.Application
import android.content.Intent
import io.unico.liveness.sdk.core.model.OzAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The liveness screen's start: LivenessActivity is created with its AppCompat theme and goes to
 * its job, reading the actions from its intent. It stops there, as every intent extra's key of
 * OzLivenessSDK.Extra is a hidden string whose decoder reads an empty table; so does the intent
 * with two actions that createIntent would build.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivenessActivityTest {

    @Test
    fun startStopsAtTheHiddenExtraKeys() {
        val app = RuntimeEnvironment.getApplication()

        val intentError = assertThrows(Throwable::class.java) {
            LivenessActivity.createIntent(app, listOf(OzAction.Smile, OzAction.Scan))
        }
        val startError = assertThrows(Throwable::class.java) {
            Robolectric.buildActivity(LivenessActivity::class.java, Intent(app, LivenessActivity::class.java)).setup()
        }

        assertTrue(stopsAtExtraKeys(intentError))
        assertTrue(stopsAtExtraKeys(startError))
        assertEquals(LivenessActivity::class.java.name, startError.stackTrace[0].className)
        assertEquals("onCreate", startError.stackTrace[0].methodName)
    }

    private fun stopsAtExtraKeys(error: Throwable): Boolean =
        generateSequence(error) { it.cause }.any { cause ->
            cause.message.orEmpty().contains(EXTRA) || cause.stackTrace.any { it.className == EXTRA }
        }

    private companion object {
        const val EXTRA = "io.unico.liveness.sdk.core.OzLivenessSDK\$Extra"
    }
}
