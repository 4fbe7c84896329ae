package io.unico.sdk.capture

import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.model.OzAction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the liveness capture behind the Dorothy screen: opens the liveness screen for [actions],
 * has a result encrypted through [encrypt] and hands it to [listener], reporting LED colour changes
 * through [onLedColorChanged].
 *
 * Its constructor is that of [LivenessCaptureLauncher], which does the same with the Oz liveness
 * screen (OzLivenessSDK.createStartIntent and registerForActivityResult). That launcher needs
 * classes the tree lacks (LivenessRepository, LivenessResultParser, ActivityResultCode ...); until
 * it is in, the liveness screen cannot be opened and [start] ends the capture with
 * [CaptureErrors.LivenessUnavailable], closing the Dorothy screen.
 *
 * When the capture's wait has elapsed ([CaptureControllerDelayTask]) it shows the try-again screen on
 * [dispatcher] ([DisplayHintSuspendLambda], [TryAgainSuspendLambda]); trying again starts the capture anew.
 */
internal class LivenessCaptureController(
    private val activity: DorothyActivity,
    private val actions: List<OzAction>,
    private val listener: DorothyListener?,
    private val ledColor: Int,
    private val encrypt: suspend (CaptureResult) -> String,
    private val onLedColorChanged: (Boolean) -> Unit,
    private val ipvVersion: String,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    fun start() {
        listener?.finishWithResult(CaptureResult.Error(CaptureErrors.LivenessUnavailable.toError()), null) {
            activity.finish()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun onDelayElapsed() {
        CoroutineScope(dispatcher).launch(block = DisplayHintSuspendLambda(this, null) as suspend CoroutineScope.() -> Unit)
    }

    companion object {
        fun getDispatcher(controller: LivenessCaptureController): CoroutineDispatcher = controller.dispatcher

        fun getActivity(controller: LivenessCaptureController): DorothyActivity = controller.activity

        fun onDelayElapsed(controller: LivenessCaptureController) {
            controller.onDelayElapsed()
        }
    }
}
