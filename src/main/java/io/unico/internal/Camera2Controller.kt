/*
 * Drives a Camera2 capture pipeline for the liveness flow. prepareCamera must run first: it gets
 * the CameraManager, starts a background handler thread and picks a camera plus its video, preview
 * and frame-rate settings. attachPreview then waits for the TextureView surface, which opens the
 * camera and builds a session feeding a preview surface, an encoder surface and, when
 * MediaRecorder is used, a persistent input surface. startRecording and stopRecording go through
 * either the encoder State or a MediaRecorder on that persistent surface, guarded by isRecording,
 * and release tears everything down. The companion derives log tags, messages, service names and
 * file-name parts at runtime through cached reflective helper calls.
 */
package io.unico.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.AudioTrack
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Build
import android.os.FileObserver
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Range
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The lint suppression covers cameraManager.openCamera, which is called without a permission check
 * in this class.
 */
@SuppressLint("MissingPermission")
internal open class Camera2Controller private constructor(
    delegateCallback: LivenessContract.LivenessView,
    externalScope: CoroutineScope,
    listener: LaunchMode,
    private val config: OzConfig = OzLivenessSDK.config
) : BaseCameraController(delegateCallback, externalScope, config, listener) {

    /**
     * SupervisorJob keeps one failing child of ioScope from cancelling the others; release cancels
     * the whole scope through ioScope.cancel.
     */
    private val job: CompletableJob = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    // Persistent input surface handed to MediaRecorder when the codec encoder is not used
    private val persistentSurface: Lazy<Surface> = lazy {
        // useCodecEncoder returns true on API 22 and below, so a false result already implies API
        // 23 or higher. The else branch is therefore reached only when the codec encoder is in
        // use, and any read of this value in that mode throws IllegalStateException.
        if (!useCodecEncoder() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val surface = MediaCodec.createPersistentInputSurface()
            // A recorder is bound to the new surface, prepared and released at once, so the
            // surface is configured before the capture session takes it as an output; the path
            // comes from decodeBlocks.
            val recorder = createMediaRecorder(surface, decodeBlocks(intArrayOf(), TextUtils.indexOf("", "") + 9).intern())
            recorder.prepare()
            recorder.release()
            surface
        } else {
            throw IllegalStateException()
        }
    }
    /**
     * The encoder uses the chosen video size on the codec path and the analysis size otherwise;
     * both must be set by selectCamera before buildSurfaces first reads this value.
     */
    private val encoderState: Lazy<State> = lazy {
        val size = if (useCodecEncoder()) getVideoSize() else getAnalysisSize()
        State(size.width, size.height, config, true, parentScope())
    }
    /**
     * Built lazily from the UI context; release calls disable on it.
     */
    private val orientationTracker by lazy { OrientationTracker(config, delegateCallback.getUiContext()) }
    /**
     * Atomic flag that makes startRecording and stopRecording ignore repeated calls; it is set
     * only after a recording has actually started.
     */
    private val isRecording = AtomicBoolean(false)

    /**
     * Volatile because openCamera can read it on a different thread from the one that calls
     * setStopped.
     */
    @Volatile
    private var stopped: Boolean = false
    private lateinit var cameraManager: CameraManager
    /**
     * Assigned in onConfigured on the background handler; stopRecording and startRecording read it
     * to swap the repeating request, and release clears it.
     */
    private var captureSession: CameraCaptureSession? = null
    /**
     * Handler for camera callbacks and repeating requests; it is null until startBackgroundThread
     * runs and again after stopBackgroundThread, and Camera2 then falls back to the calling
     * thread's looper.
     */
    private var backgroundHandler: Handler? = null
    private var cameraId: String? = null
    private var mediaRecorder: MediaRecorder? = null
    private var backgroundThread: HandlerThread? = null
    /**
     * Assigned in buildSurfaces before the session is created; startRepeatingRequest reads it only
     * after the session is configured, so it is always set by then.
     */
    private lateinit var previewSurface: Surface
    private var currentPreviewSize: Size? = null
    private var fileObserver: FileObserver? = null
    /**
     * Handle to the encoder recording on the codec path; stopRecording stops it and clears it.
     */
    private var activeRecording: State.Recording? = null
    private var cameraDevice: CameraDevice? = null
    private var timestamp: Long = 0L
    /**
     * Picked in selectCamera; when null, repeating requests leave the auto-exposure target frame
     * rate at the template default.
     */
    private var fpsRange: Range<Int>? = null

    /**
     * Aborts in-flight captures, closes the device and joins the background thread. Any exception
     * here is only logged and never forwarded to onError; captureSession itself is cleared in
     * release.
     */
    override fun closeCamera() {
        try {
            captureSession?.abortCaptures()
            cameraDevice?.close()
            cameraDevice = null
            stopBackgroundThread()
        } catch (e: Exception) {
            SdkLogger.log(
                decodeText("", TextUtils.getOffsetAfter("", 0) + 23957).intern(),
                decodePairs(
                    "",
                    25 - ((Process.getThreadPriority(0) + 20) shr 6),
                    21 - sign(TypedValue.complexToFraction(0, 0f, 0f))
                ).intern() + e.message
            )
        }
    }

    /**
     * Does nothing once the controller is stopped. It needs selectCamera to have set cameraId, or
     * the non-null assertion throws, and every device callback runs on backgroundHandler.
     */
    private fun openCamera(surfaceTexture: SurfaceTexture, context: Context) {
        if (isStopped()) return

        val stateCallback = object : CameraDevice.StateCallback() {

            // Logs a message that wraps the camera id between two derived parts, then closes the
            // device and drops the reference so later code does not use a disconnected camera.
            override fun onDisconnected(camera: CameraDevice) {
                try {
                    val tag = decodeCallbackText("", intArrayOf(), true).intern()
                    val prefix = decodeCallbackKeyed(
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(), "", "",
                        (Process.myTid() shr 22) - 1826098279, ""
                    ).intern()
                    val id = cameraId
                    val suffix = decodeCallbackKeyed(
                        (-1 - MotionEvent.axisFromString("")).toChar(), "", "", Color.red(0), ""
                    ).intern()
                    SdkLogger.log(tag, prefix + id + suffix)
                    camera.close()
                    cameraDevice = null
                } catch (e: Exception) {
                    // Failures inside the callback go to the controller's onError, not to this
                    // callback's own onError overload.
                    this@Camera2Controller.onError(e)
                }
            }

            // The codes follow CameraDevice.StateCallback: 1 camera in use, 2 too many cameras in
            // use, 3 camera disabled, 4 device error, 5 camera service error. Every case ends with
            // shutDown(5) carrying the built message.
            override fun onError(camera: CameraDevice, error: Int) {
                // A fatal device error (code 4) also stores a true flag in KeyValueStore under a
                // derived key, so it persists beyond this session.
                if (error == 4) {
                    KeyValueStore.putAll(decodeCallbackText("", intArrayOf(), true).intern() to true)
                }
                // Each known code gets its own description; any other code gets a generic one from
                // decodeCallbackText.
                val description = when (error) {
                    1 -> decodeCallbackKeyed(
                        (32062 - sign(AudioTrack.getMinVolume())).toChar(), "", "",
                        View.resolveSize(0, 0) - 418490223, ""
                    ).intern()
                    2 -> decodeCallbackText("", intArrayOf(), true).intern()
                    3 -> decodeCallbackKeyed(
                        (TextUtils.indexOf("", '0') + 59869).toChar(), "", "",
                        1627265813 - (ViewConfiguration.getWindowTouchSlop() shr 8), ""
                    ).intern()
                    4 -> decodeCallbackKeyed(
                        ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 37761).toChar(), "", "",
                        TextUtils.getTrimmedLength(""), ""
                    ).intern()
                    5 -> decodeCallbackKeyed(
                        (61731 - Gravity.getAbsoluteGravity(0, 0)).toChar(), "", "",
                        1963952677 - SystemClock.elapsedRealtimeNanos().compareTo(0L), ""
                    ).intern()
                    else -> decodeCallbackText("", intArrayOf(), false).intern()
                }
                val prefix = decodeCallbackKeyed(
                    (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(), "", "",
                    -1826098279 - View.MeasureSpec.getSize(0), ""
                ).intern()
                val id = cameraId
                val infix = decodeCallbackKeyed(
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(), "", "",
                    -1482548133 - KeyEvent.normalizeMetaState(0), ""
                ).intern()
                val separator = decodeCallbackKeyed(
                    (60108 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(), "", "",
                    ViewConfiguration.getDoubleTapTimeout() shr 16, ""
                ).intern()
                // The message is built as prefix, camera id, infix, numeric error code, separator
                // and description. For code 3 it reads prefix + id + infix + "3" + separator + the
                // disabled-camera text.
                val message = prefix + id + infix + error + separator + description
                SdkLogger.log(decodeCallbackText("", intArrayOf(), true).intern(), message)
                delegate().shutDown(5, null, message)
            }

            // Stores the device before creating the session, so closeCamera can close it even if
            // session setup fails.
            override fun onOpened(camera: CameraDevice) {
                val sessionCallback = object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        captureSession = session
                        // The first repeating request leaves out the recorder surface; recording
                        // adds it later.
                        startRepeatingRequest(session, false)
                    }

                    // A configuration failure only closes the camera; nothing is logged or passed
                    // to shutDown.
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        camera.close()
                    }
                }
                cameraDevice = camera
                try {
                    // The session outputs must include every surface a later request targets;
                    // buildSurfaces supplies preview, encoder and, when MediaRecorder is used, the
                    // persistent surface.
                    camera.createCaptureSession(buildSurfaces(surfaceTexture), sessionCallback, backgroundHandler)
                } catch (e: Exception) {
                    this@Camera2Controller.onError(e)
                }
            }
        }

        cameraManager.openCamera(cameraId!!, stateCallback, backgroundHandler)
    }

    /**
     * Builds a TEMPLATE_RECORD request that targets the preview and encoder surfaces, plus the
     * persistent surface when withRecorder is true. withRecorder is true only on the MediaRecorder
     * path, where that surface is already a session output. setRepeatingRequest replaces the
     * current request and returns its sequence id; on any exception this returns null after
     * onError, and callers ignore the result.
     */
    private fun startRepeatingRequest(session: CameraCaptureSession, withRecorder: Boolean): Int? {
        try {
            val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            builder.addTarget(previewSurface)
            builder.addTarget(encoderState.value.getSurface())
            if (withRecorder) builder.addTarget(persistentSurface.value)
            fpsRange?.let { builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it) }
            return session.setRepeatingRequest(builder.build(), null, backgroundHandler)
        } catch (e: Exception) {
            onError(e)
            return null
        }
    }

    /**
     * Sizes the SurfaceTexture buffer to the chosen preview size, so the camera produces frames at
     * that size. It returns the surfaces in the order preview, encoder, persistent; if a step
     * throws, it reports through onError and returns the surfaces added before the failure.
     */
    private fun buildSurfaces(surfaceTexture: SurfaceTexture): List<Surface> {
        SdkLogger.log(
            decodeText("", 23957 - View.getDefaultSize(0, 0)).intern(),
            decodeText("", 61169 - (Process.myTid() shr 22)).intern()
        )

        val list = ArrayList<Surface>()

        try {
            getPreviewSize()?.apply {
                surfaceTexture.setDefaultBufferSize(width, height)
            }

            // Kept in previewSurface so startRepeatingRequest can target the same Surface object
            // the session was built with.
            previewSurface = Surface(surfaceTexture)
            list.add(previewSurface)
            list.add(encoderState.value.getSurface())
            if (useCodecEncoder().not()) list.add(persistentSurface.value)
        } catch (e: Exception) { onError(e) }

        return list
    }

    /**
     * The setters follow the MediaRecorder order: video source, then output format, then encoder,
     * file, bitrate, size, frame rate and input surface. A non-positive config.bitrate leaves the
     * recorder's default bitrate. The orientation hint is read once, when the recorder is created.
     */
    private fun createMediaRecorder(surface: Surface, filepath: String): MediaRecorder {
        val mediaRecorder = MediaRecorder()
        mediaRecorder.setOrientationHint(deviceOrientation().orientationHint())
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        mediaRecorder.setOutputFile(filepath)
        val bitrate = config.bitrate
        if (bitrate > 0) mediaRecorder.setVideoEncodingBitRate(bitrate)
        mediaRecorder.setVideoSize(getVideoSize().width, getVideoSize().height)
        mediaRecorder.setVideoFrameRate(FRAME_RATE)
        mediaRecorder.setInputSurface(surface)
        return mediaRecorder
    }

    /**
     * Open so callers can override it; selectCamera sets the size and, for the inverted rotation,
     * replaces it with a swapped copy.
     */
    open fun setPreviewSize(size: Size?) { currentPreviewSize = size }

    override fun getPreviewSize(): Size? = currentPreviewSize

    override fun isStopped(): Boolean = stopped

    override fun setStopped(stopped: Boolean) {
        this.stopped = stopped
    }

    fun setTimestamp(value: Long) {
        timestamp = value
    }

    /**
     * Calls the base release first, then clears the global cancelable only if it still belongs to
     * this controller, so another flow's cancelable is left in place.
     */
    override fun release() {
        super.release()
        captureSession = null
        if (OzLivenessSDK.currentLivenessCancelable?.get() == livenessCancelable())
            OzLivenessSDK.currentLivenessCancelable = null

        // Each teardown step runs in its own try, so one failing step does not skip the rest.
        // initializedValue keeps release from creating the persistent surface or encoder state
        // just to release it, which matters because reading the persistent surface in codec mode
        // throws.
        listOf<() -> Any?>(
            { mediaRecorder?.release() },
            { persistentSurface.initializedValue()?.release() },
            { encoderState.initializedValue()?.release() },
            { orientationTracker.disable() },
            { stopBackgroundThread() },
            { fileObserver?.stopWatching() },
            { ioScope.cancel() }
        ).forEach { action ->
            try {
                action()
            } catch (e: Exception) {
                SdkLogger.log(
                    decodeText("", 23957 - sign(AudioTrack.getMinVolume())).intern(),
                    decodeText("", sign(ViewConfiguration.getScrollFriction()) + 58206).intern() + e.message
                )
            }
        }
    }

    /**
     * Only the first call while not recording does any work. The start time is taken before file
     * and recorder setup, so it marks when recording was requested. The closing log line runs on
     * every call, including ignored ones.
     */
    override fun startRecording() {
        if (!isRecording.get()) {
            SdkLogger.log(
                decodeText("", ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 23958).intern(),
                decodeText("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 52967).intern()
            )
            val startTime = System.currentTimeMillis()
            // The file name is a random UUID followed by a derived suffix, so each recording gets
            // a new file.
            val file = FileManager.createFile(
                appContext(),
                UUID.randomUUID().toString() + decodeText("", 27179 - KeyEvent.keyCodeFromString("")).intern()
            )
            setVideoFile(file)
            // On the codec path, the encoder State writes the file using the config bitrate,
            // FRAME_RATE and the current orientation hint, with this controller passed as the last
            // argument.
            if (useCodecEncoder()) {
                activeRecording = encoderState.value.startRecording(
                    file, config.bitrate, FRAME_RATE, deviceOrientation().orientationHint(), this
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The repeating request is switched to include the persistent surface before the
                // recorder starts, so frames reach the recorder as soon as start returns.
                captureSession?.let { startRepeatingRequest(it, true) }
                val recorder = createMediaRecorder(persistentSurface.value, file.absolutePath)
                recorder.prepare()
                recorder.start()
                mediaRecorder = recorder
            }
            // The flag is set after setup, so a throw during prepare or start leaves isRecording
            // false and a later call can try again.
            isRecording.set(true)
            setRecordingStartTime(startTime)
        }
        SdkLogger.log(
            decodeText("", 23957 - TextUtils.indexOf("", "", 0, 0)).intern(),
            decodeText("", 59442 - sign(AudioTrack.getMaxVolume())).intern()
        )
    }

    /**
     * Returns at once when no recording is active.
     */
    override fun stopRecording(notify: Boolean, reason: String?) {
        if (!isRecording.get()) return

        // Shared stop sequence for both notify modes; it ends with finishRecording(reason).
        val finish: () -> Unit = {
            SdkLogger.log(
                decodeRounds("", ExpandableListView.getPackedPositionGroup(0L) + 13).intern(),
                decodeRounds("", 33 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).intern()
            )
            if (useCodecEncoder()) {
                // Errors from stopping the encoder are swallowed by runCatching, so the flag reset
                // and finishRecording still run.
                runCatching { activeRecording?.stop() }
                activeRecording = null
            } else {
                // The persistent surface is dropped from the repeating request before the recorder
                // is released, so the camera no longer sends frames to a released recorder.
                captureSession?.let { startRepeatingRequest(it, false) }
                runCatching { mediaRecorder?.release() }
                mediaRecorder = null
            }
            isRecording.set(false)
            SdkLogger.log(
                decodeRounds("", 13 - TextUtils.getTrimmedLength("")).intern(),
                decodeRounds("", 32 - sign(TypedValue.complexToFraction(0, 0f, 0f))).intern()
            )
            finishRecording(reason)
        }

        // Without notify, failures go to onError; with notify, the recording observer is told
        // first and failures are only logged.
        if (!notify) {
            try {
                finish()
            } catch (e: Exception) {
                onError(e)
            }
        } else {
            try {
                recordingObserver()?.onStopRequested()
                finish()
            } catch (e: Exception) {
                SdkLogger.log(
                    decodeText("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 23957).intern(),
                    decodeText("", 62819 - (Process.myPid() shr 22)).intern() + e.message
                )
            }
        }
    }

    /**
     * Order matters: the manager and the background handler must exist before selectCamera, and
     * openCamera later relies on all three.
     */
    override fun prepareCamera(context: Context) {
        cameraManager = context.getSystemService(
            decodePairs("", View.resolveSize(0, 0) + 13, TextUtils.indexOf("", "") + 6).intern()
        ) as CameraManager
        startBackgroundThread()
        selectCamera(context)
    }

    /**
     * Picks the first camera in cameraIdList whose lens faces the configured way, back when
     * useMainCamera is set and front otherwise. It then sets the rotation, video size, preview
     * size and frame-rate range, and reports camera info. No matching camera ends the flow with
     * shutDown(9) for back or shutDown(8) for front.
     */
    private fun selectCamera(context: Context) {
        val windowManager = context.getSystemService(
            decodePairs(
                "",
                31 - sign(AudioTrack.getMinVolume()),
                ExpandableListView.getPackedPositionType(0L) + 6
            ).intern()
        ) as WindowManager
        val facing = try {
            SdkLogger.log(
                decodeText("", Drawable.resolveOpacity(0, 0) + 23957).intern(),
                decodePairs(
                    "",
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 44,
                    13 - SystemClock.elapsedRealtime().compareTo(0L)
                ).intern()
            )
            if (config.useMainCamera) CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT
        } catch (e: Exception) {
            onError(e)
            return
        }

        try {
            val camera = cameraManager.cameraIdList.asSequence()
                .map { id -> id to cameraManager.getCameraCharacteristics(id) }
                .firstOrNull { it.second.get(CameraCharacteristics.LENS_FACING) == facing }

            if (camera == null) {
                if (config.useMainCamera) delegate().shutDown(9) else delegate().shutDown(8)
            } else {
                cameraId = camera.first
                val characteristics = camera.second
                // A missing sensor orientation counts as 90 degrees.
                val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
                // config.orientation, when set, overrides the sensor orientation; a value that
                // matches no Rotation leaves rotation null.
                val rotation = OrientationTracker.Rotation.values()
                    .firstOrNull { it.degrees() == (config.orientation ?: sensorOrientation) }
                if (rotation != null) applyRotation(rotation)

                // When sensor and display rotation swap axes, display height becomes the preview
                // width. A 1080x2400 portrait display with swapped dimensions asks for 2400 wide
                // by 1080 high.
                val rotated = CameraUtils.areDimensionsSwapped(sensorOrientation, windowManager.defaultDisplay.rotation)
                val previewWidth = if (rotated) context.resources.displayMetrics.heightPixels
                else context.resources.displayMetrics.widthPixels
                val previewHeight = if (rotated) context.resources.displayMetrics.widthPixels
                else context.resources.displayMetrics.heightPixels

                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                // Candidate video sizes come from the class the frames go to, ImageReader on the
                // codec path and MediaRecorder otherwise; a null or empty list falls back to the
                // YUV_420_888 sizes.
                val recorderSizes = if (useCodecEncoder()) map.getOutputSizes(ImageReader::class.java)
                else map.getOutputSizes(MediaRecorder::class.java)
                val outputSizes = recorderSizes?.takeIf { it.isNotEmpty() }
                    ?: map.getOutputSizes(ImageFormat.YUV_420_888)

                setVideoSize(CameraSizes.chooseVideoSize(outputSizes, config.resolution))
                setPreviewSize(
                    CameraSizes.choosePreviewSize(
                        map.getOutputSizes(SurfaceTexture::class.java)!!, previewWidth, previewHeight
                    )
                )
                // For the inverted rotation the chosen preview width and height are swapped.
                if (rotation == OrientationTracker.Rotation.INVERTED) {
                    setPreviewSize(getPreviewSize()?.let { Size(it.height, it.width) })
                }

                // Highest available frame-rate range not above the recording frame rate
                fpsRange = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                    ?.asSequence()
                    ?.filter { it.upper <= FRAME_RATE }
                    ?.groupBy { it.upper }
                    ?.asSequence()
                    ?.sortedByDescending { it.key }
                    ?.map { it.value }
                    ?.flatten()
                    ?.firstOrNull()

                // Example for fpsRange above: reported ranges [15,15], [7,30], [30,30] and [15,60]
                // filter to the first three, and the group with upper bound 30 keeps [7,30] then
                // [30,30], so [7,30] is picked by report order. Camera details are then reported,
                // and the info is logged.
                reportCameraInfo(
                    context,
                    sensorOrientation,
                    characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE),
                    characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS),
                    getVideoSize(),
                    outputSizes,
                    false
                )
                CameraInfo.log(characteristics)
                // A null rotation ends the flow with shutDown(10), but only after sizes, frame
                // rate and camera info have been set and reported.
                if (rotation == null) delegate().shutDown(10)
            }
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Shows the TextureView preview instead of the other preview view and opens the camera once
     * its surface texture is ready.
     */
    override fun attachPreview(binding: ActivityActionBinding, context: Context) {

        binding.previewView.visibility = View.GONE
        binding.preview.visibility = View.VISIBLE

        val listener = object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(p0: SurfaceTexture, p1: Int, p2: Int) {
                openCamera(p0, context)
            }

            // Size changes are ignored; the buffer size is set once in buildSurfaces.
            override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture, p1: Int, p2: Int) = Unit

            // Returning true lets the TextureView release the SurfaceTexture itself when it is
            // destroyed.
            override fun onSurfaceTextureDestroyed(p0: SurfaceTexture) = true
            override fun onSurfaceTextureUpdated(p0: SurfaceTexture) = Unit
        }
        // The aspect ratio is passed with height first.
        getPreviewSize()?.let { binding.preview.setAspectRatio(it.height, it.width) }
        binding.preview.rotation = OzLivenessSDK.config.previewRotation?.toFloat() ?: 0F
        binding.preview.surfaceTextureListener = listener

        // A texture that already exists does not trigger the listener again, so the callback is
        // invoked directly.
        if (binding.preview.isAvailable)
            binding.preview.surfaceTexture?.let { listener.onSurfaceTextureAvailable(it, binding.preview.width, binding.preview.height) }
    }

    /**
     * Returns Unit on success and null on failure, after reporting through onError.
     */
    private fun startBackgroundThread(): Unit? {
        return try {
            val thread = HandlerThread(
                decodeText("", 19181 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).intern()
            )
            backgroundThread = thread
            thread.start()
            // The handler is bound to the new thread's looper, so every camera callback posted
            // with it runs on that thread.
            backgroundHandler = Handler(backgroundThread!!.looper)
            Unit
        } catch (e: Exception) {
            onError(e)
            null
        }
    }

    /**
     * quitSafely lets pending messages finish, and join waits for the thread to end; calling this
     * from the background thread itself would block forever on join.
     */
    private fun stopBackgroundThread(): Unit? {
        return try {
            backgroundThread?.quitSafely()
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
            Unit
        } catch (e: Exception) {
            onError(e)
            null
        }
    }

    // Records through the codec encoder only, without a separate MediaRecorder output
    private fun useCodecEncoder(): Boolean {
        // API 22 and below, or config.disallowMultipleOutputs, always forces the codec encoder;
        // otherwise a stored flag under a derived key decides.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !config.disallowMultipleOutputs) {
            return KeyValueStore.readFlag(
                decodeText("", 14052 - Process.getElapsedCpuTime().compareTo(0L)).intern()
            )
        }
        return true
    }

    companion object {

        /**
         * Used for both recording paths and as the upper limit when choosing the auto-exposure
         * frame-rate range.
         */
        private const val FRAME_RATE = 30

        /**
         * Constants for decodeText (TEXT_KEY, STUB_NAME_DATA) and decodePairs (PAIR_WIDTH,
         * PAIR_TABLE).
         */
        private const val TEXT_KEY = -535843235544205448L
        private const val PAIR_WIDTH = '\u0f1c'
        private val PAIR_TABLE = charArrayOf()
        private val STUB_NAME_DATA = byteArrayOf()

        /**
         * Constants for decodeCallbackText and decodeCallbackKeyed; the masked values are
         * XOR-combined in decodeCallbackKeyed.
         */
        private const val CALLBACK_SEED = -6800977612328411566L
        private const val CALLBACK_SALT = 781933938
        private const val CALLBACK_CHAR = '\u5d72'
        private val CALLBACK_MASK = 0xbdddef6c2e9b5d72uL.toLong()
        private val CALLBACK_TABLE = charArrayOf()
        private val CALLBACK_NAME_DATA = byteArrayOf()

        /**
         * Subkey source for decodeBlocks, which reads schedule indices up to 17, so it needs at
         * least 18 entries.
         */
        private val BLOCK_KEYS = intArrayOf()

        /**
         * Round constants for decodeRounds and roundStubName.
         */
        private const val ROUND_A = '\uf988'
        private const val ROUND_B = '\uc9a3'
        private const val ROUND_C = '\u6f32'
        private const val ROUND_D = '\u7635'
        private val ROUND_MASK = 0xc731cd8068439425uL.toLong()
        private val ROUND_NAME_DATA = byteArrayOf()

        /**
         * Parameter types for reflective getMethod lookups: the primitive int class and Object.
         */
        private val INT: Class<*> = Int::class.javaPrimitiveType!!
        private val OBJ: Class<*> = Any::class.java

        /**
         * Factory for the private constructor; config takes its default from OzLivenessSDK.config.
         */
        fun create(
            delegateCallback: LivenessContract.LivenessView,
            externalScope: CoroutineScope,
            listener: LaunchMode
        ): Camera2Controller = Camera2Controller(
            delegateCallback,
            externalScope,
            listener
        )

        /**
         * Returns the value only if the Lazy has already run, and never triggers initialization.
         */
        private fun <T> Lazy<T>.initializedValue(): T? = if (isInitialized()) value else null

        /**
         * Float sign as an Int. NaN fails both comparisons and gives -1; for example, sign(2.5f)
         * is 1 and sign(-0f) is 0.
         */
        private fun sign(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

        /**
         * Maps each byte to a char from 0 to 255 by masking off sign extension; byte -23 becomes
         * char 233.
         */
        private fun latin1(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })

        /**
         * Loads a class from ReflectionStubs using three numeric and character parts.
         */
        private fun stubClass(first: Int, second: Char, third: Int): Class<*> =
            ReflectionStubs.load(first, second, third) as Class<*>

        // Resolves a cached helper method and invokes it, rethrowing the underlying cause
        private fun callStub(key: Int, vararg args: Any?, lookup: () -> Method): Any? {
            try {
                // Methods are cached by integer key, so lookup runs only on the first call with
                // that key; invoke with a null receiver calls a static method.
                var method = ReflectionStubs.cache[key]
                if (method == null) {
                    method = lookup()
                    ReflectionStubs.cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps thrown exceptions, so the cause is rethrown and callers see the
                // method's own exception; a throwable with no cause is rethrown as is.
                throw e.cause ?: e
            }
        }

        /**
         * Builds count*3+1 bytes: the first is 105-shift, and each later byte adds the next delta
         * from STUB_NAME_DATA, starting at offset first*3+4. With count 1 it reads three deltas
         * and yields four characters.
         */
        private fun stubName(first: Int, count: Int, shift: Int): String {
            var position = first * 3 + 4
            val data = STUB_NAME_DATA
            var value = 105 - shift
            val out = ByteArray(count * 3 + 1)
            val last = out.size - 1
            var index = 0
            while (true) {
                out[index] = value.toByte()
                if (index == last) return latin1(out)
                value += data[position]
                position++
                index++
            }
        }

        /**
         * Works in two passes over the text. The first pass maps each char code, with state, to a
         * Long through a reflective call and XORs it with a fixed combined key. The second pass
         * keeps the low 16 bits of each Long as a char. In both loops, only the second reflective
         * call moves state.index forward.
         */
        private fun decodeText(text: String, key: Int): String {
            val chars = text.toCharArray()
            val state = LongCipherState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val value = callStub(486545053, chars[index].code, state, state) {
                    stubClass(
                        721 - TextUtils.indexOf("", '0', 0),
                        (sign(TypedValue.complexToFloat(0)) + 40887).toChar(),
                        40 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
                    ).getMethod(stubName(0, 0, 0), INT, OBJ, OBJ)
                } as Long
                values[index] = value xor (TEXT_KEY xor 0x7c7c7f1d451dc0bL)
                callStub(-400195982, state, state) {
                    stubClass(
                        TextUtils.getOffsetBefore("", 0) + 2038,
                        (TextUtils.lastIndexOf("", '0') + 43296).toChar(),
                        KeyEvent.keyCodeFromString("") + 43
                    ).getMethod(stubName(0, 0, 2), OBJ, OBJ)
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                result[index] = values[index].toInt().toChar()
                callStub(-400195982, state, state) {
                    stubClass(
                        TextUtils.getOffsetBefore("", 0) + 2038,
                        (43295 - Color.blue(0)).toChar(),
                        TextUtils.indexOf("", "", 0) + 43
                    ).getMethod(stubName(0, 0, 2), OBJ, OBJ)
                }
            }
            return String(result)
        }

        /**
         * Decodes text two chars at a time against a square table of side width, and writes
         * exactly length chars, so the text must be at least that long. An odd final char and
         * equal pairs are only shifted down by shift. Other pairs are mapped through table cells
         * found by reflective calls, and every output char is finally XORed with 0x359a.
         */
        private fun decodePairs(text: String, shift: Int, length: Int): String {
            val chars = text.toCharArray()
            val state = PairCipherState()
            val source = PAIR_TABLE
            val table = CharArray(source.size) { i ->
                callStub(-857155057, source[i].code) {
                    stubClass(
                        1644 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (-1 - MotionEvent.axisFromString("")).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 47
                    ).getMethod(stubName(0, 0, 7), INT)
                } as Char
            }
            // The table side length is PAIR_WIDTH passed through the same char-mapping call used
            // to build the table.
            val width = (callStub(-857155057, PAIR_WIDTH.code) {
                stubClass(
                    1644 - View.getDefaultSize(0, 0),
                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                    47 - TextUtils.indexOf("", "", 0)
                ).getMethod(stubName(0, 0, 7), INT)
            } as Char).code
            val out = CharArray(length)
            val end: Int
            if (length % 2 != 0) {
                end = length - 1
                out[end] = (chars[end].code - shift).toChar()
            } else {
                end = length
            }
            if (end > 1) {
                state.index = 0
                while (state.index < end) {
                    val index = state.index
                    val first = chars[index]
                    state.first = first
                    val second = chars[index + 1]
                    state.second = second
                    if (first == second) {
                        out[index] = (first.code - shift).toChar()
                        out[index + 1] = (second.code - shift).toChar()
                    } else {
                        val column = callStub(
                            446616814,
                            state, state, width, state, state, width, state, state, width, state, state, width, state
                        ) {
                            stubClass(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 200,
                                (512 - Process.getGidForName("")).toChar(),
                                30 - KeyEvent.getDeadChar(0, 0)
                            ).getMethod("", OBJ, OBJ, INT, OBJ, OBJ, INT, OBJ, OBJ, INT, OBJ, OBJ, INT, OBJ)
                        } as Int
                        val col1 = state.col1
                        // Same column: the first cell comes from a reflective call, and the second
                        // is computed from the second row and first column.
                        if (column == col1) {
                            val cell = callStub(
                                132651881,
                                state, state, width, width, state, state, width, width, state, width, state
                            ) {
                                stubClass(
                                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 1916,
                                    (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 45
                                ).getMethod(stubName(0, 0, 5), OBJ, OBJ, INT, INT, OBJ, OBJ, INT, INT, OBJ, INT, OBJ)
                            } as Int
                            val secondCell = state.row2 * width + state.col1
                            out[state.index] = table[cell]
                            out[state.index + 1] = table[secondCell]
                        } else {
                            val row1 = state.row1
                            val row2 = state.row2
                            // Same row: both columns move one step left with wraparound; with
                            // width 5, column 0 becomes (0+5-1)%5 = 4.
                            if (row1 == row2) {
                                state.col2 = (state.col2 + width - 1) % width
                                state.col1 = (col1 + width - 1) % width
                                out[state.index] = table[row1 * width + state.col2]
                                out[state.index + 1] = table[row2 * width + state.col1]
                            } else {
                                // Different rows and columns: each char takes its own row with the
                                // first or second column respectively.
                                out[state.index] = table[row1 * width + col1]
                                out[state.index + 1] = table[row2 * width + state.col2]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            for (i in 0 until length) {
                out[i] = (out[i].code xor 0x359a).toChar()
            }
            return String(out)
        }

        /**
         * Like stubName, but it subtracts each delta from a running value starting at seed+109,
         * produces count*2+1 bytes and starts reading at offset 4-shift*4.
         */
        private fun callbackStubName(count: Int, seed: Int, shift: Int): String {
            var position = 4 - shift * 4
            var value = seed + 109
            val data = CALLBACK_NAME_DATA
            val out = ByteArray(count * 2 + 1)
            val last = out.size - 1
            var index = 0
            while (true) {
                out[index] = value.toByte()
                if (index == last) return latin1(out)
                index++
                value = -data[position] + value
                position++
            }
        }

        /**
         * params holds offset, count, shift and rotation, so it needs at least four entries, and
         * text must encode to at least count bytes. It copies count mapped table chars starting at
         * offset, then combines each with the previous output char through one of two reflective
         * calls, chosen by whether that byte equals 1. After that it rotates, optionally reverses,
         * and subtracts shift.
         */
        private fun decodeCallbackText(text: String, params: IntArray, reverse: Boolean): String {
            val bytes = text.toByteArray(Charset.forName(""))
            val state = CipherIndex()
            val offset = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            val source = CALLBACK_TABLE
            val table = CharArray(source.size) { i ->
                callStub(-1987163650, source[i].code) {
                    stubClass(
                        516 - TextUtils.lastIndexOf("", '0', 0),
                        (52026 - Process.getGidForName("")).toChar(),
                        MotionEvent.axisFromString("") + 57
                    ).getMethod(callbackStubName(0, 5, 0), INT)
                } as Char
            }
            var out = CharArray(count)
            System.arraycopy(table, offset, out, 0, count)
            val mixed = CharArray(count)
            state.position = 0
            var previous = '\u0000'
            while (state.position < count) {
                val index = state.position
                mixed[index] = if (bytes[index].toInt() == 1) {
                    callStub(231230279, out[index].code, previous.code) {
                        stubClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0),
                            (10907 - View.resolveSize(0, 0)).toChar(),
                            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 31
                        ).getMethod("", INT, INT)
                    } as Char
                } else {
                    callStub(655644158, out[index].code, previous.code) {
                        stubClass(
                            482 - View.resolveSize(0, 0),
                            (5576 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                            34 - TextUtils.lastIndexOf("", '0')
                        ).getMethod(callbackStubName(0, 8, 0), INT, INT)
                    } as Char
                }
                previous = mixed[state.position]
                callStub(1933805122, state, state) {
                    stubClass(
                        sign(PointF.length(0f, 0f)) + 2154,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        40 - Color.green(0)
                    ).getMethod(callbackStubName(0, 11, 0), OBJ, OBJ)
                }
            }
            out = mixed
            // Rotates left by rotation: with count 5, "abcde" and rotation 2, copy[0..1] goes to
            // positions 3..4 and copy[2..4] to 0..2, giving "cdeab".
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(out, 0, copy, 0, count)
                System.arraycopy(copy, 0, out, count - rotation, rotation)
                System.arraycopy(copy, rotation, out, 0, count - rotation)
            }
            if (reverse) {
                val reversed = CharArray(count)
                for (i in 0 until count) {
                    reversed[i] = out[count - i - 1]
                }
                out = reversed
            }
            if (shift > 0) {
                for (i in 0 until count) {
                    out[i] = (out[i].code - params[2]).toChar()
                }
            }
            return String(out)
        }

        /**
         * Derives a key stream from a four-char key and an initialization array. It XORs seed into
         * key[0] and adds offset to iv[2], so key needs at least four chars and iv at least three.
         * For each text char, reflective calls pick two indices, update iv and state, and store
         * state.value into key; the output char is that key char XOR the text char XOR fixed
         * masks, truncated to 16 bits.
         */
        private fun decodeCallbackKeyed(seed: Char, ivText: String, keyText: String, offset: Int, text: String): String {
            val chars = text.toCharArray()
            val key = keyText.toCharArray().copyOf()
            val iv = ivText.toCharArray().copyOf()
            val state = KeyStreamState()
            key[0] = (key[0].code xor seed.code).toChar()
            iv[2] = (iv[2].code + offset).toChar()
            val out = CharArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val first = callStub(1492673220, state) {
                    stubClass(
                        AndroidCharacter.getMirror('0').code - 16,
                        (TextUtils.lastIndexOf("", '0', 0) + 12031).toChar(),
                        TextUtils.indexOf("", "") + 34
                    ).getMethod("", OBJ)
                } as Int
                val second = callStub(620730065, state) {
                    stubClass(
                        TextUtils.indexOf("", "", 0, 0) + 1880,
                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                        (ViewConfiguration.getEdgeSlop() shr 16) + 37
                    ).getMethod(callbackStubName(0, 0, 0), OBJ)
                } as Int
                val product = key[state.index % 4].code * 32718
                callStub(-1136335441, state, product, iv[first].code) {
                    stubClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 107,
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                        ((Process.getThreadPriority(0) + 20) shr 6) + 54
                    ).getMethod("", OBJ, INT, INT)
                }
                val secondProduct = key[second].code * 32718
                iv[second] = callStub(1781493585, secondProduct, iv[first].code) {
                    stubClass(
                        TextUtils.getTrimmedLength("") + 338,
                        (sign(TypedValue.complexToFraction(0, 0f, 0f)) + 29362).toChar(),
                        View.resolveSize(0, 0) + 41
                    ).getMethod("", INT, INT)
                } as Char
                key[second] = state.value
                val index = state.index
                out[index] = (key[second].code.toLong()
                        xor chars[index].code.toLong()
                        xor (CALLBACK_SEED xor CALLBACK_MASK)
                        xor (CALLBACK_SALT.toLong() xor CALLBACK_MASK).toInt().toLong()
                        xor (CALLBACK_CHAR.code.toLong() xor CALLBACK_MASK).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = index + 1
            }
            return String(out)
        }

        /**
         * Reads data as pairs of ints and splits each int into its high and low 16-bit chars, so
         * 0x00410042 gives 0x0041 and 0x0042. Each pair runs 16 rounds where the left half is
         * XORed with a subkey, mixed, and swapped with the right. Schedule entries 16 and 17 then
         * whiten the swapped result, and the output is cut to length chars.
         */
        private fun decodeBlocks(data: IntArray, length: Int): String {
            val state = BlockCipherState()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)
            val source = BLOCK_KEYS
            val mapped = IntArray(source.size) { i ->
                callStub(-1489075421, source[i]) {
                    stubClass(
                        267 - TextUtils.indexOf("", "", 0, 0),
                        (4922 - TextUtils.indexOf("", '0')).toChar(),
                        37 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    ).getMethod("", INT)
                } as Int
            }
            val schedule = IntArray(mapped.size)
            val keys = IntArray(source.size) { i ->
                callStub(-1489075421, source[i]) {
                    stubClass(
                        ImageFormat.getBitsPerPixel(0) + 268,
                        (4923 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                        38 - sign(AudioTrack.getMaxVolume())
                    ).getMethod("", INT)
                } as Int
            }
            System.arraycopy(keys, 0, schedule, 0, mapped.size)
            state.index = 0
            while (state.index < data.size) {
                val index = state.index
                val word = data[index]
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The subkey schedule is shuffled before and after each block, so the order of
                // blocks changes their keys.
                BlockCipherState.shuffle(schedule)
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    val mixed = BlockCipherState.mix(state.left)
                    val next = callStub(-1456527497, state, mixed, state, state) {
                        stubClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 231,
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 37
                        ).getMethod("", OBJ, INT, OBJ, OBJ)
                    } as Int
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                val newRight = left xor schedule[16]
                state.right = newRight
                val newLeft = right xor schedule[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.shuffle(schedule)
                val position = state.index
                out[position * 2] = block[0]
                out[position * 2 + 1] = block[1]
                out[position * 2 + 2] = block[2]
                out[position * 2 + 3] = block[3]
                callStub(-1712713066, state, state) {
                    stubClass(
                        305 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                        (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                        33 - TextUtils.lastIndexOf("", '0', 0)
                    ).getMethod("", OBJ, OBJ)
                }
            }
            return String(out, 0, length)
        }

        /**
         * Like stubName, but each count adds four bytes, the start value is seed*2+97, and reading
         * starts after offset 3-shift*2.
         */
        private fun roundStubName(count: Int, seed: Int, shift: Int): String {
            var position = 3 - shift * 2
            val data = ROUND_NAME_DATA
            val out = ByteArray(count * 4 + 1)
            var value = seed * 2 + 97
            val last = out.size - 1
            var index = 0
            while (true) {
                position++
                out[index] = value.toByte()
                if (index == last) return latin1(out)
                index++
                value += data[position]
            }
        }

        /**
         * Processes chars in pairs, so text length must be even. Each pair runs 16 rounds that
         * update one half from the other using shifts left by 4 and right by 5 plus a running sum.
         * The sum starts at 58224 and drops by 40503 each round, ending at 58224 - 16*40503 =
         * -589824. The output is cut to length chars.
         */
        private fun decodeRounds(text: String, length: Int): String {
            val chars = text.toCharArray()
            val state = TeaCipherState()
            val out = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            while (state.index < chars.size) {
                val index = state.index
                pair[0] = chars[index]
                pair[1] = chars[index + 1]
                var sum = 58224
                for (round in 0 until 16) {
                    val high = pair[1]
                    val low = pair[0]
                    val firstMix = (low.code + sum) xor
                            ((low.code shl 4) + (ROUND_B.code.toLong() xor ROUND_MASK).toInt().toChar().code)
                    val firstShift = low.code ushr 5
                    pair[1] = callStub(960161967, high.code, firstMix, firstShift, ROUND_A.code) {
                        stubClass(
                            1766 - (KeyEvent.getMaxKeyCode() shr 16),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            43 - KeyEvent.normalizeMetaState(0)
                        ).getMethod(roundStubName(0, 0, 0), INT, INT, INT, INT)
                    } as Char
                    val current = pair[0]
                    val updated = pair[1]
                    val secondMix = (updated.code + sum) xor
                            ((updated.code shl 4) + (ROUND_C.code.toLong() xor ROUND_MASK).toInt().toChar().code)
                    val secondShift = updated.code ushr 5
                    pair[0] = callStub(960161967, current.code, secondMix, secondShift, ROUND_D.code) {
                        stubClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 1766,
                            (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
                            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 42
                        ).getMethod(roundStubName(0, 0, 0), INT, INT, INT, INT)
                    } as Char
                    sum -= 40503
                }
                val position = state.index
                out[position] = pair[0]
                out[position + 1] = pair[1]
                callStub(-159481297, state, state) {
                    stubClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2334,
                        sign(PointF.length(0f, 0f)).toChar(),
                        TextUtils.indexOf("", "", 0, 0) + 38
                    ).getMethod(roundStubName(0, 1, 0), OBJ, OBJ)
                }
            }
            return String(out, 0, length)
        }
    }
}
