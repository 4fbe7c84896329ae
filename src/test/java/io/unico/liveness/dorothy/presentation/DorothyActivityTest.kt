/*
 * Exercises DorothyActivity under Robolectric. A host activity calls DorothyActivity.start, and
 * the test takes the intent that start fired and builds the screen from it. It then reads the
 * screen's texts, text colours and background. With no capture actions, setup ends with an error
 * result to the listener and a finishing activity. showTryAgainScreen then wires the retry button
 * to the callback it is given. DorothyActivity also has a listener property set on the class
 * itself, which the second test clears to null.
 */
package io.unico.liveness.dorothy.presentation

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.unico.liveness.sdk.R
import io.unico.sdk.capture.CaptureErrors
import io.unico.sdk.capture.CaptureMetadata
import io.unico.sdk.capture.CaptureResult
import io.unico.sdk.capture.CustomTexts
import io.unico.sdk.capture.DorothyConfig
import io.unico.sdk.capture.DorothyListener
import io.unico.sdk.capture.EncryptedCallback
import io.unico.sdk.capture.ThemeColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Dorothy screen: started through DorothyActivity.start, it shows the given texts and colours. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DorothyActivityTest {

    @Test
    fun startShowsTextsAndColoursAndReportsToTheListener() {
        val results = mutableListOf<CaptureResult>()
        // Records each result, then hands control back through onFinish straight away.
        val listener = object : DorothyListener {
            override fun finishWithResult(result: CaptureResult, metadata: CaptureMetadata?, onFinish: () -> Unit) {
                results.add(result)
                onFinish()
            }

            override fun requestEncryption(result: CaptureResult, callback: EncryptedCallback) = Unit

            override fun onLedColorChanged(changed: Boolean) = Unit
        }
        // Only textColor and textButtonColor are set, so the background falls back to the default
        // checked below. The null actions lead to the MissingActions error.
        val config = DorothyConfig(
            colors = ThemeColors(textColor = Color.RED, textButtonColor = Color.BLUE),
            actions = null,
            ledColor = 0,
            ipvVersion = "",
            customTexts = CustomTexts("Title", "Message", "Again")
        )
        // A plain Activity hosts the call, so the startActivity that DorothyActivity.start makes
        // is recorded by Robolectric rather than launching anything.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        DorothyActivity.start(host, config, listener)
        // This is the intent that DorothyActivity.start passed to startActivity; the screen is
        // then built from that exact intent.
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(DorothyActivity::class.java, intent).setup().get()

        // The custom title is shown in the retry message view and the custom message in the wait
        // message view, as the asserts below pin down.
        val title = activity.requireViewById<TextView>(R.id.dorothy_retry_message)
        val message = activity.requireViewById<TextView>(R.id.dorothy_retry_wait_message)
        val button = activity.requireViewById<Button>(R.id.dorothy_retry_try_again_button)
        assertEquals("Title", title.text.toString())
        assertEquals("Message", message.text.toString())
        assertEquals("Again", button.text.toString())
        assertEquals(Color.RED, title.currentTextColor)
        assertEquals(Color.BLUE, button.currentTextColor)
        // A colour not given takes the screen's default colour resource.
        val root = activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The cast needs the root background to be a ColorDrawable. It holds
        // dorothyColorBackground because ThemeColors was given no background colour.
        assertEquals(activity.getColor(R.color.dorothyColorBackground), (root.background as ColorDrawable).color)
        // With no actions the capture cannot start: the listener gets that error and the screen closes.
        assertEquals(listOf(CaptureResult.Error(CaptureErrors.MissingActions.toError())), results)
        assertTrue(activity.isFinishing)

        var retried = false
        // The callback is passed in after setup, so clicking the button found earlier must run
        // this newly given callback.
        activity.showTryAgainScreen { retried = true }
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.dorothy_retry_try_again_container).visibility)
        button.performClick()
        assertTrue(retried)
    }

    @Test
    fun withNoActionsAndNoListenerTheScreenStillCloses() {
        // DorothyActivity.listener is set on the class, not on an instance, so it can outlive the
        // first test; clearing it makes sure the no-listener path runs.
        DorothyActivity.listener = null
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        // This intent carries no config extras at all, so it has no actions either.
        val activity = Robolectric.buildActivity(DorothyActivity::class.java, Intent(host, DorothyActivity::class.java))
            .setup().get()

        assertTrue(activity.isFinishing)
    }
}
