package io.unico.internal

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.util.SizeF
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * What the camera controllers (Camera2Controller, CameraXController for CameraX) share on top of
 * the liveness controller: the camera's life (prepare, attach the preview, close), recording, the
 * sizes chosen for the video and the rotation applied to the analysed frames.
 */
internal abstract class BaseCameraController(
    delegateCallback: LivenessContract.LivenessView,
    externalScope: CoroutineScope,
    private val config: OzConfig,
    listener: LaunchMode
) : LivenessController(delegateCallback, externalScope, config, listener) {

    /** Notified when a recording is asked to stop, before the recorder stops. */
    fun interface RecordingObserver {
        fun onStopRequested()
    }

    private var videoSize: Size? = null
    private var rotation: OrientationTracker.Rotation = OrientationTracker.Rotation.STANDARD
    private var observer: RecordingObserver? = null

    abstract fun closeCamera()
    /** Gets the camera ready before its preview is attached; the CameraX controller needs nothing here. */
    open fun prepareCamera(context: Context) {}
    abstract fun attachPreview(binding: ActivityActionBinding, context: Context)
    abstract override fun getPreviewSize(): Size?
    abstract fun setStopped(stopped: Boolean)
    abstract fun stopRecording(notify: Boolean, reason: String?)

    // LivenessController's hooks, answered by the camera.
    final override fun stopAction(demoMode: Boolean, reason: String?) = stopRecording(demoMode, reason)
    override fun frameSize(): Size? = videoSize

    // LivenessContract.LivenessController, answered by the camera.
    final override val videoUrl: Boolean
        get() = isStopped()

    final override fun cancel(parsedMediaUrl: Boolean) = setStopped(parsedMediaUrl)

    final override fun attach(host: PreviewHost, context: Context) =
        attachPreview(host as ActivityActionBinding, context)

    override fun setActions(context: Context, actions: MutableList<out OzAction>) = start(context, actions)

    override fun pause() = closeCamera()

    override fun resume() = prepareCamera(uiContext)

    fun delegate(): LivenessContract.LivenessView = view

    protected fun appContext(): Context = uiContext

    protected fun parentScope(): (CameraFrame) -> Unit = onFrame

    protected fun livenessCancelable(): Cancelable = currentLivenessCancelable

    fun getVideoSize(): Size = videoSize ?: getAnalysisSize()

    fun setVideoSize(size: Size) {
        videoSize = size
        imageSize = size
    }

    protected fun getAnalysisSize(): Size = analysisSize()

    protected fun setVideoFile(file: File?) = setRecordedVideo(file)

    protected fun setRecordingStartTime(startTime: Long) = trackCaptureStarted(startTime)

    /** After a recording stopped: a reason means the action failed, and that is reported. */
    protected fun finishRecording(reason: String?) {
        if (!reason.isNullOrEmpty()) trackActionError(reason)
    }

    protected fun recordingObserver(): RecordingObserver? = observer

    fun setRecordingObserver(observer: RecordingObserver?) {
        this.observer = observer
    }

    /** The rotation of the camera's frames, turned upright for analysis and recorded as the video's hint. */
    protected fun deviceOrientation(): OrientationTracker.Rotation = rotation

    /** Frames are turned by the rotation; the front camera's frames are also mirrored. */
    fun applyRotation(rotation: OrientationTracker.Rotation) {
        this.rotation = rotation
        analysisRequest = FrameReader.Settings(rotation.degrees(), !config.useMainCamera)
    }

    fun reportCameraInfo(
        context: Context,
        sensorOrientation: Int,
        sensorSize: SizeF?,
        focalLengths: FloatArray?,
        previewSize: Size,
        outputSizes: Array<Size>,
        hasFlash: Boolean,
        timestamp: Long? = null
    ) = trackCameraOpened(context, sensorOrientation, sensorSize, focalLengths, previewSize, outputSizes, hasFlash, timestamp)
}
