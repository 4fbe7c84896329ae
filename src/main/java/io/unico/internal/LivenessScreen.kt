package io.unico.internal

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.util.Size
import android.view.View
import android.view.ViewPropertyAnimator
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.UICustomization

/**
 * The liveness screen (LivenessFragment) as its controller and views see it: what it holds, and
 * how it ends ([finish] with a result code, a message and the media). Its work on the views of
 * activity_action stands in [Defaults], which the screen's members call.
 */
interface LivenessScreen : LivenessContract.LivenessView {

    val customization: UICustomization
    val allowDebugVisualization: Boolean

    /** The screen's context in the configured locale, for its texts. */
    val localeContext: Context?
    val activity: Activity?
    val binding: ActivityActionBinding?
    val actions: List<OzAction>
    val currentIcon: Icon?

    /** Ends the screen with [resultCode], [errorMessage] and the media taken. */
    fun finish(resultCode: Int, errorMessage: String?, result: Array<OzAbstractMedia>?)

    fun getPresenter(): LivenessContract.LivenessController?
    fun getLowLightWasDetected(): Boolean
    fun setLowLightWasDetected(lowLightWasDetected: Boolean)
    fun setCurrentIcon(icon: Icon?)
    fun getScanAnimator(): ViewPropertyAnimator?
    fun setScanAnimator(scanAnimator: ViewPropertyAnimator?)
    fun initAntiScam(binding: ActivityActionBinding?)

    /** Closes the screen without media, with [code] as its result. */
    fun close(code: Int) = shutDown(code)

    /** Every action is done: the screen ends with its media. */
    override fun onMediaCaptured(media: List<OzAbstractMedia>) =
        shutDown(OzLivenessResultCode.SUCCESS, media.toMutableList())

    override fun updateHint(text: String?, subText: String?) {
        binding?.centerHint?.text = listOfNotNull(text, subText).joinToString("\n")
    }

    object Defaults {

        fun initView(screen: LivenessScreen, binding: ActivityActionBinding?) {
            binding ?: return
            binding.tvTitle.text = screen.customization.toolbarCustomization.titleText
            binding.ibClose.setOnClickListener { screen.close(OzLivenessResultCode.USER_CLOSED_LIVENESS) }
            binding.frameView.debugVisualization = screen.allowDebugVisualization
            val debugViews = if (screen.allowDebugVisualization) View.VISIBLE else View.GONE
            binding.logText.visibility = debugViews
            binding.viewLog.visibility = debugViews
            binding.viewLog.setOnClickListener { it.context.startActivity(Intent(it.context, LogActivity::class.java)) }
            screen.initAntiScam(binding)
        }

        /** Opens the camera and shows its preview in the screen's views. */
        fun initPreview(screen: LivenessScreen, binding: ActivityActionBinding?) {
            binding ?: return
            val presenter = screen.getPresenter() ?: return
            presenter.resume()
            presenter.attach(binding, screen.getUiContext())
        }

        fun updateFrameRelativeHeight(screen: LivenessScreen, relativeHeight: Float) {
            screen.binding?.frameView?.relativeWidth = relativeHeight
        }

        /** The face found in a frame of [size], for the debug visualization. */
        fun updateBounds(screen: LivenessScreen, size: Size?, bounds: RectF?) {
            val frameView = screen.binding?.frameView ?: return
            frameView.faceRect = if (size == null || bounds == null) null else RectF(
                bounds.left * frameView.width / size.width,
                bounds.top * frameView.height / size.height,
                bounds.right * frameView.width / size.width,
                bounds.bottom * frameView.height / size.height
            )
            frameView.invalidate()
        }

        fun updateLogText(screen: LivenessScreen, text: String?) {
            if (screen.allowDebugVisualization) screen.binding?.logText?.text = text
        }

        fun shutDown(screen: LivenessScreen, code: Int, list: List<OzAbstractMedia>?, message: String?) {
            screen.finish(code, message, list?.toTypedArray())
        }

        fun updateHint(screen: LivenessScreen, hint: Int, icon: Icon?) {
            val context = screen.localeContext ?: screen.getUiContext()
            screen.binding?.centerHint?.text = context.getString(hint)
            screen.setCurrentIcon(icon)
        }

        fun stopScan(screen: LivenessScreen) {
            screen.getScanAnimator()?.cancel()
            screen.setScanAnimator(null)
        }

        /** The action timed out: the user tries it again or closes the screen. */
        fun showActionTimeoutDialog(screen: LivenessScreen) {
            val activity = screen.activity ?: return
            AlertDialog.Builder(activity)
                .setMessage((screen.localeContext ?: activity).getString(R.string.action_hint_timeout))
                .setCancelable(false)
                .setPositiveButton(R.string.action_retry) { _, _ -> screen.getPresenter()?.retry() }
                .setNegativeButton(R.string.action_close) { _, _ ->
                    screen.close(OzLivenessResultCode.USER_CLOSED_LIVENESS)
                }
                .show()
        }

        /** Nothing in the config turns the anti-scam notice on, so it stays hidden. */
        fun initAntiScam(screen: LivenessScreen, binding: ActivityActionBinding?) {
            binding?.llAntiscam?.visibility = View.GONE
        }

        /** Calls the member that a hidden code names: not readable in this copy. */
        @Suppress("UNUSED_PARAMETER")
        fun dispatchCall(args: Array<Any?>, key: Int, salt: Int, seed: Int): Any? = throw HiddenNames.hidden()
    }
}
