/*
 * Runs a liveness selfie capture screen whose settings are held in static fields. start copies the
 * colors, action names, LED color, version and custom texts from the config into companion fields
 * and then launches the activity. onCreate inflates the layout, applies texts and colors, and
 * starts capture from those fields. Capture runs in LivenessCaptureController, which gets this
 * activity, the listener and two lambdas: one suspends until the listener encrypts a result, the
 * other forwards LED color changes. start must run before the activity is created, and a later
 * call replaces the values for every instance.
 */
package io.unico.liveness.dorothy.presentation

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.privora.acessobio_android.R

import io.unico.sdk.capture.ActivityDorothyBinding
import io.unico.sdk.capture.CaptureErrors
import io.unico.sdk.capture.CaptureResult
import io.unico.sdk.capture.CustomTexts
import io.unico.sdk.capture.DorothyConfig
import io.unico.sdk.capture.DorothyListener
import io.unico.sdk.capture.EncryptedCallback
import io.unico.sdk.capture.LivenessCaptureController
import io.unico.sdk.capture.OzActionParser
import io.unico.sdk.capture.ThemeColors
import io.unico.sdk.capture.TryAgainTexts

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A activity que apresenta a tela que permite com que o usuário realize a liveness selfie
 * de Dorothy
 */
internal class DorothyActivity : AppCompatActivity() {

    /**
     * No settings go into the Intent, so these fields carry the config from start to onCreate.
     * They outlive the activity and are shared by all its instances.
     */
    companion object {
        private var colors: ThemeColors? = null
        private var actions: List<String>? = null
        private var ledColor = 0
        private var ipvVersion = ""
        private var customTexts = CustomTexts()

        var listener: DorothyListener? = null

        fun start(
            context: Context,
            config: DorothyConfig,
            listener: DorothyListener
        ) {
            // The fields are set before startActivity so that onCreate reads the values of this
            // call.
            val intent = Intent(context, DorothyActivity::class.java)
            colors = config.colors()
            actions = config.actions()
            this.listener = listener
            ledColor = config.ledColor()
            ipvVersion = config.ipvVersion()
            customTexts = config.customTexts()
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityDorothyBinding

    // Cores personalizadas têm prioridade; sem elas usa o valor padrão do recurso.
    private fun applyColors() {
        // For example, when colors is null or backgroundColor() returns null, the elvis falls
        // through to the dorothyColorBackground resource.
        val backgroundColor = colors?.backgroundColor()?.let { color ->
            return@let color
        } ?: getColor(R.color.dorothyColorBackground)
        binding.container.setBackgroundColor(backgroundColor)
        val progressColor = colors?.progressBarColor()?.let { color ->
            return@let color
        } ?: getColor(R.color.dorothyProgressBarCapture)
        binding.captureProgressBar.indeterminateTintList = ColorStateList.valueOf(progressColor)
        binding.predictProgressBar.indeterminateTintList = ColorStateList.valueOf(progressColor)
        val textColor = colors?.textColor()?.let { color ->
            return@let color
        } ?: getColor(R.color.dorothyTextColor)
        binding.messageText.setTextColor(textColor)
        binding.titleText.setTextColor(textColor)
        // The alert icon drawable and its background tint both follow the text color. If the
        // drawable fails to load, the layout's own image stays.
        getTintedDrawable(R.drawable.dorothy_alert_circle, textColor)?.let {
            binding.alertIcon.setImageDrawable(it)
        }
        binding.alertIcon.backgroundTintList = ColorStateList.valueOf(textColor)
        // The button background is the tinted drawable, using buttonColor or the resource default.
        // Without a drawable, the layout background is kept.
        getTintedDrawable(
            R.drawable.dorothy_try_again_button_background,
            colors?.buttonColor()?.let { color ->
                return@let color
            } ?: getColor(R.color.dorothyButtonColor)
        )?.let {
            binding.tryAgainButton.background = it
        }
        binding.tryAgainButton.setTextColor(
            colors?.textButtonColor()?.let { color ->
                return@let color
            } ?: getColor(R.color.dorothyTextButtonColor)
        )
    }

    private fun startCapture() {
        // A null action list or a null parse result both lead to the error branch.
        val ozActions = actions?.let { OzActionParser.parseActions(it) }
        if (ozActions != null) {
            LivenessCaptureController(
                this,
                ozActions,
                listener,
                ledColor,
                { getEncryptedCallback(it) },
                { listener?.onLedColorChanged(it) },
                ipvVersion
            ).start()
        } else {
            // Sem ações válidas, devolve o erro ao listener e fecha a tela.
            listener?.finishWithResult(CaptureResult.Error(CaptureErrors.MissingActions.toError()), null) {
                // When listener is null, the safe call yields null and the elvis calls finish
                // directly, so the screen closes either way.
                finish()
            } ?: finish()
        }
    }

    private fun applyTexts() {
        val texts = TryAgainTexts(customTexts)
        binding.titleText.text = texts.title()
        binding.messageText.text = texts.message()
        binding.tryAgainButton.text = texts.buttonText()
    }

    /**
     * Loads resource i with no theme and tints it with color i1 using SRC_ATOP. This paints the
     * color over the opaque pixels and keeps the drawable's alpha. It returns null when no
     * drawable is loaded.
     */
    private fun getTintedDrawable(i: Int, i1: Int): Drawable? = ResourcesCompat.getDrawable(
        resources,
        i,
        null
    )?.apply {
        setColorFilter(
            PorterDuffColorFilter(
                i1,
                PorterDuff.Mode.SRC_ATOP
            )
        )
    }

    /**
     * binding must be assigned before the apply calls. Capture starts last, so the screen is
     * already styled when it begins.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivityDorothyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyTexts()
        applyColors()
        startCapture()
    }

    /**
     * Hides the capture spinner and the retry layout and shows only the prediction loading layout.
     */
    fun showPredictLoading() {
        binding.captureProgressBar.visibility = View.GONE
        binding.tryAgainLayout.visibility = View.GONE
        binding.predictLoadingLayout.visibility = View.VISIBLE
    }

    /**
     * Each call sets a new click listener, which replaces the restart lambda from any earlier
     * call.
     */
    fun showTryAgainScreen(restartCapture: () -> Unit) {
        binding.predictLoadingLayout.visibility = View.GONE
        binding.tryAgainLayout.visibility = View.VISIBLE
        binding.tryAgainButton.setOnClickListener { restartCapture() }
    }

    // Suspende até o listener devolver o resultado cifrado; nulo vira texto vazio.
    private suspend fun getEncryptedCallback(result: CaptureResult): String =
        suspendCancellableCoroutine { continuation ->
            listener?.requestEncryption(
                result,
                object : EncryptedCallback {
                    // Resumes with the listener's value, or an empty string for null. If listener
                    // is null, requestEncryption is never called and the coroutine stays suspended
                    // until cancelled.
                    override fun onEncrypted(value: String?) {
                        continuation.resume(value ?: "")
                    }
                }
            )
        }
}
