/*
 * Runs a face-liveness capture session as an ordered list of actions and collects one media item
 * per completed action. start() resets the session, registers a cancel handle, starts any online
 * licence check, then moves to the first action. Each action gets its own ActionProcessor; camera
 * frames go through onFrame into that processor, and its detection events come back on a coroutine
 * into onDetection, which updates the view, counts retries, stops or records, and moves on. When
 * the index passes the last action, the collected media are handed to the view once the licence
 * check has finished. Subclasses supply the camera side: recording, stopping, frame size and the
 * lateinit analysis settings.
 */
package io.unico.internal

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.SystemClock
import android.util.Size
import android.util.SizeF
import android.view.WindowManager
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.customization.UICustomization
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.math.atan
import kotlin.math.min

/**
 * getTechAnalysisManager is the factory called once for each new action (not on retries), and
 * analyticsTracker and fileManager are used alongside direct calls on the AnalyticsTracker and
 * FileManager objects.
 */
internal abstract class LivenessController(
    protected val view: LivenessContract.LivenessView,
    private val coroutineScope: CoroutineScope,
    private val config: OzConfig,
    private val onHintUpdated: LaunchMode,
    private val SDKVersion: String = "",
    private val getTechAnalysisManager: (Context, OzConfig, OzAction) -> ActionProcessor = { context, ozConfig, action ->
        ActionProcessor.create(context, ozConfig, action)
    },
    private val analyticsTracker: AnalyticsTracker = AnalyticsTracker,
    private val fileManager: FileManager = FileManager
) : LivenessContract.LivenessController, ErrorHandler {

    // Falls back to 240x320 while no processor exists, for example before the first action has
    // started.
    protected fun analysisSize(): Size = technicalAnalysisManager?.preferredSize() ?: Size(240, 320)

    // One fresh UUID serves as both the session id and the trace id.
    protected open fun startNewSession() {
        val sessionId = UUID.randomUUID().toString()
        AnalyticsTracker.setSessionId(sessionId)
        AnalyticsTracker.setTraceId(sessionId)
    }

    // Logs the message and stack trace, reports it, passes the throwable to the SDK-wide error
    // callback if one is set, then shuts the view down. The shutdown text is the message, or the
    // class name when the message is null.
    override fun onError(t: Throwable) {
        val errorDetails = (t.message ?: "") + '\n' + t.stackTrace.joinToString("")
        AnalyticsTracker.log(SDKVersion, errorDetails)
        analyticsTracker.reportError(errorDetails)
        val livenessErrorCallback = OzLivenessSDK.config.livenessErrorCallback
        livenessErrorCallback?.onError(t)
        var shutdownCode = 3
        if (t is IllegalStateException && t.message?.contains("") == true) shutdownCode = 5
        view.shutDown(shutdownCode, null, t.message ?: t.javaClass.simpleName)
    }

    override fun release() {
        // The SDK-wide handle is cleared only if it still points to this controller's cancelable,
        // so a handle registered later by another controller is left alone.
        if (OzLivenessSDK.currentLivenessCancelable?.get() == currentLivenessCancelable) {
            OzLivenessSDK.currentLivenessCancelable = null
        }
        // Each cancel runs in its own try, so a failure in the upload cancel is logged and the
        // licence task is still cancelled.
        listOf({ failedVideoUpload?.cancel() }, { licenseSubTask?.cancel() }).forEach {
            try {
                it()
            } catch (e: Exception) {
                AnalyticsTracker.log(SDKVersion, "" + e.message)
            }
        }
    }

    // The retry event is tracked before the restart, so the attempt counts it reports are the ones
    // before the retry. startAction(true) keeps the current processor and its collector and only
    // resets it.
    override fun retry() {
        AnalyticsTracker.track(
            AnalyticsModel.Event.ACTION_RETRY,
            AnalyticsModel.Data(
                actions.map { it.name },
                currentAction?.name, attemptsInfo(), ""
            )
        )
        startAction(true)
    }

    // Order matters: the session id must be settled before prepare and tracking, and actions must
    // be set before startNextAction reads currentAction. With an empty list, startNextAction finds
    // no action and finishes at once with no media.
    override fun start(uiContext: Context, actions: List<OzAction>) {
        renewSessionIfNeeded()
        this.actions = actions
        prepare(uiContext, currentLivenessCancelable)
        onStart(uiContext)
        startNextAction()
    }

    // Read later by the VideoRecorded branch and by uploadFailedVideo, which may move this file
    // away.
    protected fun setRecordedVideo(outputFile: File?) {
        photoFile = outputFile
    }

    protected open fun onStart(uiContext: Context) {}

    // The optional timestamp is passed through to the tracker as it is.
    protected fun trackCaptureStarted(timestamp: Long? = null) {
        analyticsTracker.track(
            AnalyticsModel.Event.CAPTURE_STARTED,
            AnalyticsModel.Data(
                actions.map { it.name },
                currentAction?.name, attemptsInfo(),
                settings = AnalyticsModel.Data.Settings(config.abFlags)
            ),
            timestamp
        )
    }

    protected fun trackActionError(reason: String?) {
        AnalyticsTracker.track(
            AnalyticsModel.Event.ACTION_FAILED,
            AnalyticsModel.Data(
                actions.map { it.name },
                currentAction?.name, attemptsInfo(), reason
            )
        )
    }

    protected fun trackCameraOpened(
        context: Context,
        sensorOrientation: Int,
        sensorSize: SizeF?,
        focalLengths: FloatArray?,
        previewSize: Size,
        outputSizes: Array<Size>,
        hasFlash: Boolean,
        timestamp: Long? = null
    ) {
        val windowManager = context.getSystemService("") as WindowManager
        val displayMetrics = context.resources.displayMetrics
        val screenSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val resolutions = outputSizes.map { it.width.toString() + "" + it.height }
        AnalyticsTracker.track(
            AnalyticsModel.Event.CAMERA_RESOLUTIONS,
            AnalyticsModel.Data(resolutions = resolutions)
        )
        // When the sensor orientation and display rotation make the dimensions swapped, sensor
        // width and height are exchanged so that they match the screen's orientation.
        val swapped = CameraUtils.areDimensionsSwapped(sensorOrientation, windowManager.defaultDisplay.rotation)
        val sensorDimensions = sensorSize?.let { if (swapped) it.height to it.width else it.width to it.height }
        val focalLengthList = focalLengths?.toList() ?: emptyList()
        // Field of view in degrees for each focal length, from the sensor dimensions.
        val fieldsOfView = sensorDimensions?.let { (sensorWidth, sensorHeight) ->
            focalLengthList.map { focalLength ->
                val doubledFocalLength = focalLength * 2f
                // Worked example: a sensor 4.8 wide with focal length 4 gives atan(4.8 / 8) =
                // 0.540 rad, doubled to 1.081 rad, which is about 61.9 degrees.
                val horizontal = (atan(sensorWidth / doubledFocalLength) * 2f * 180f / Math.PI).toFloat()
                val vertical = (2f * atan(sensorHeight / doubledFocalLength) * 180f / Math.PI).toFloat()
                horizontal to vertical
            }
        }
        AnalyticsTracker.log(SDKVersion, "" + screenSize)
        AnalyticsTracker.log(SDKVersion, "" + previewSize)
        AnalyticsTracker.log(SDKVersion, "" + frameSize())
        val actionNames = actions.map { it.name }
        val captureModes = listOf("")
        val deviceId = DeviceIdProvider.getDeviceId(context)
        val camera = AnalyticsModel.Data.Camera(
            AnalyticsModel.Data.Camera.Resolution(screenSize.width, screenSize.height),
            AnalyticsModel.Data.Camera.Resolution(previewSize.width, previewSize.height),
            AnalyticsModel.Data.Camera.Resolution(frameSize()?.width ?: 0, frameSize()?.height ?: 0),
            sensorDimensions?.let { (width, height) -> AnalyticsModel.Data.Camera.Dimensions(width, height) },
            focalLengthList,
            fieldsOfView?.map { (horizontal, vertical) -> AnalyticsModel.Data.Camera.Dimensions(horizontal, vertical) },
            State.cameraFeatures()
        )
        // The customization flag is true whenever the configured UICustomization differs from a
        // default-constructed one, and the second value is the negation of useMainCamera.
        val settings = AnalyticsModel.Data.Settings(
            config.abFlags,
            !config.useMainCamera,
            onHintUpdated,
            OzLivenessSDK.licenseManager.state(),
            hasFlash,
            config.customization != UICustomization(),
            config.localizationCode?.locale?.toLanguageTag(),
            DeviceIdProvider.getDeviceId(context)
        )
        AnalyticsTracker.track(
            AnalyticsModel.Event.CAMERA_OPENED,
            AnalyticsModel.Data(
                actionNames,
                captureType = "",
                captureModes = captureModes,
                camera = camera,
                deviceId = deviceId,
                hasFlash = hasFlash,
                settings = settings
            ),
            timestamp
        )
    }

    protected open fun prepare(uiContext: Context, cancelable: Cancelable) {
        // A weak reference, so the SDK-wide handle does not keep this controller alive.
        OzLivenessSDK.currentLivenessCancelable = WeakReference(cancelable)
        // Without a network, the view is shut down and no licence task is started. Otherwise the
        // deferred check is kept so finishSession can wait for it and release can cancel it.
        if (OzLivenessSDK.licenseManager.isOnlineCheckRequired()) {
            if (!MediaUtils.isNetworkAvailable(uiContext)) {
                view.shutDown(23)
            } else {
                licenseSubTask = OzLivenessSDK.licenseManager.verifyLicenseAsync()
            }
        }
    }

    // Runs on the IO coroutine that collects the processor's detections, and it is also called
    // directly from itself when saving media fails.
    private fun onDetection(event: DetectionEvent) {
        // Events that arrive after the subclass reports a stop are dropped.
        if (isStopped()) return
        when (event) {
            DetectionEvent.None -> Unit
            is DetectionEvent.Hint -> {
                view.setFaceFitted(false)
                view.updateHint(event.text, event.subText)
            }
            DetectionEvent.NoFace -> {
                view.setFaceFitted(false)
                view.updateHint(R.string.action_hint_no_face)
            }
            DetectionEvent.FaceDetected -> {
                view.setFaceFitted(true)
                view.updateHint(R.string.action_hint_OK_intermediate)
            }
            is DetectionEvent.NotCentered -> {
                view.setFaceFitted(false)
                if (currentAction == OzAction.Scan) {
                    view.stopScan()
                }
                // The analysis result's own hint is used when present, and the default
                // not-centered hint otherwise. The frame height falls back to 0.6 when no
                // processor exists.
                val stringResId = event.result?.hintRes ?: R.string.action_hint_not_centered
                view.updateHint(stringResId)
                view.updateFrameRelativeHeight(technicalAnalysisManager?.frameRelativeHeight() ?: 0.6f)
                val formattedAnalysisResult = event.result?.reason
                // The current action is stopped with the result's reason, and the recording of the
                // failed attempt may then be uploaded.
                stopAction(false, formattedAnalysisResult)
                uploadFailedVideo()
            }
            DetectionEvent.FaceFitted -> {
                // For OneShot no recording is started; only the capture start is tracked, and the
                // photo arrives later as PhotoTaken.
                faceFittedAt = System.currentTimeMillis()
                view.setFaceFitted(true)
                currentAction?.hint?.let {
                    view.updateHint(it.text, it.subText)
                }
                view.updateFrameRelativeHeight(technicalAnalysisManager?.frameRelativeHeight() ?: 0.6f)
                if (currentAction == OzAction.Scan) {
                    view.startScan()
                }
                if (currentAction == OzAction.OneShot) trackCaptureStarted()
                else startRecording()
            }
            is DetectionEvent.PhotoTaken -> {
                // saved is Unit when the image was saved and handled, and null when saveImages
                // returned null. In that case the event is handled as a not-centered failure with
                // no result.
                val saved = fileManager.saveImages(uiContext, listOf(event.photo))?.let { file ->
                    stopAction(false)
                    val storedFile = MediaStorage.store(uiContext, file)
                    val shotSet = OzAbstractMedia.OzShotSet(
                        OzMediaTag.VideoSelfieOneShot,
                        storedFile.absolutePath,
                        hash = MediaUtils.fileHash(storedFile, "")
                    )
                    AnalyticsTracker.log(
                        SDKVersion,
                        "" + file.name + "" + file.exists() + "" + file.length() / 1024 + ""
                    )
                    onMediaReady(shotSet, file)
                }
                // onMediaReady advances to the next action, so this fallback runs only when
                // nothing was saved.
                if (saved == null) onDetection(DetectionEvent.NotCentered())
            }
            DetectionEvent.VideoRecorded -> {
                // The recording counts only if the file still exists and is non-empty. A file
                // moved away by uploadFailedVideo, or a zero-length one, falls through to the
                // not-centered path.
                val saved = photoFile?.takeIf { it.exists() && it.length() > 0 }?.let {
                    stopAction(false)
                    val media = createVideoMedia(MediaStorage.store(uiContext, it))
                    AnalyticsTracker.log(
                        SDKVersion,
                        "" + it.name + "" + it.exists() + "" + it.length() / 1024 + ""
                    )
                    onMediaReady(media, it)
                }
                if (saved == null) onDetection(DetectionEvent.NotCentered())
            }
            DetectionEvent.LowLight -> view.lowLightDetected(1.0f)
            DetectionEvent.Aborted -> {
                // The processor is released before shutdown, but the reference is kept.
                technicalAnalysisManager?.release()
                view.shutDown(12)
            }
            DetectionEvent.Timeout -> {
                technicalAnalysisManager?.reset()
                // Both counters grow before the checks. With singleCount 3, the first two timeouts
                // show the retry dialog and the third shuts down. A missing setting counts as
                // Int.MAX_VALUE, which means no limit.
                takeActionRetryCount++
                photoFileUploadRetryCount++
                if (photoFileUploadRetryCount < (config.attemptSettings?.commonCount ?: Int.MAX_VALUE) &&
                    takeActionRetryCount < (config.attemptSettings?.singleCount ?: Int.MAX_VALUE)
                ) {
                    stopAction(false, "")
                    uploadFailedVideo()
                    view.showActionTimeoutDialog()
                } else {
                    view.shutDown(4)
                }
            }
            is DetectionEvent.Failure -> {
                view.shutDown(3, message = event.error.message)
            }
            else -> Unit
        }
    }

    // Called with true once every action has finished, and with false (plus an optional reason)
    // when an action ends by capture, failure or timeout.
    protected abstract fun stopAction(demoMode: Boolean, reason: String? = "")
    protected abstract fun startRecording()
    protected abstract fun isStopped(): Boolean
    protected abstract fun frameSize(): Size?

    private fun renewSessionIfNeeded() {
        // The first start keeps the current session; every later start opens a new one.
        if (isFirstSession) {
            isFirstSession = false
        } else {
            startNewSession()
        }
    }

    private fun startNextAction() {
        // Starts at -1, so the first call selects index 0. The previous collector is cancelled
        // here even when this is called from inside that collector through onMediaReady.
        // Cancellation is cooperative, so the running onDetection call still completes.
        currentActionIndex++
        actionJob?.cancel()
        // Past the last action, currentAction is null, and the session ends and delivers its
        // media.
        if (currentAction == null) {
            stopAction(true)
            finishSession()
        } else {
            startAction()
        }
    }

    private fun startAction(restart: Boolean = false) {
        // With no current action this does nothing, for example when retry is called after the
        // session has finished.
        val action = currentAction ?: return
        if (restart) {
            technicalAnalysisManager?.reset()
        } else {
            // A new action gets a fresh per-action retry count and attempt id;
            // photoFileUploadRetryCount carries over, and nothing in this class resets it.
            takeActionRetryCount = 0
            AnalyticsTracker.setAttemptId(UUID.randomUUID().toString())
            val processor = getTechAnalysisManager(uiContext, config, action)
            // The new processor is assigned before trackActionStarted, so the tracked model
            // version is the new action's.
            technicalAnalysisManager?.release()
            technicalAnalysisManager = processor
            trackActionStarted()
            // Each new action gets exactly one collector coroutine on the IO dispatcher, and the
            // previous one was cancelled in startNextAction.
            actionJob = coroutineScope.launch(Dispatchers.IO) {
                processor.detections.collect { onDetection(it) }
            }
        }
    }

    private fun finishSession(): Job = coroutineScope.launch {
        // Media delivery waits for the licence check, if one was started. It runs in a new
        // coroutine, so cancelling actionJob does not stop it.
        licenseSubTask?.await()
        view.onMediaCaptured(photoFiles)
    }

    private fun trackActionStarted() {
        AnalyticsTracker.track(
            AnalyticsModel.Event.ACTION_STARTED,
            AnalyticsModel.Data(
                actions.map { it.name },
                currentAction?.name, attemptsInfo(),
                modelVersion = technicalAnalysisManager?.modelVersion()
            )
        )
    }

    private fun trackActionCompleted(action: OzAction) {
        AnalyticsTracker.track(
            AnalyticsModel.Event.ACTION_COMPLETED,
            AnalyticsModel.Data(currentAction = action.name)
        )
    }

    private fun attemptsInfo(): AnalyticsModel.Data.Attempts {
        // Remaining counts are the limit minus the attempts used. For example, singleCount 3 with
        // takeActionRetryCount 1 gives 2 left. When attemptSettings is null, all four values are
        // null.
        val singleAttemptCountLeft = config.attemptSettings?.singleCount?.let { it - takeActionRetryCount }
        val singleAttemptMaxCount = config.attemptSettings?.singleCount
        val overallAttemptCountLeft = config.attemptSettings?.commonCount?.let { it - photoFileUploadRetryCount }
        val overallAttemptMaxCount = config.attemptSettings?.commonCount
        return AnalyticsModel.Data.Attempts(singleAttemptCountLeft, singleAttemptMaxCount, overallAttemptCountLeft, overallAttemptMaxCount)
    }

    // Sends the video of a failed action for analysis when the config asks for it.
    private fun uploadFailedVideo(): Result<Unit> = runCatching {
        val videoFile = photoFile
        // An upload happens only when a recorded file is set, saving failed videos is enabled and
        // the SDK is logged in. Any exception is captured in the returned Result instead of being
        // thrown.
        if (videoFile != null && config.saveFailedActionVideo && OzLivenessSDK.isLoggedIn) {
            val action = currentAction
            if (action != null) {
                val failedVideo = FileManager.createFile(uiContext, System.currentTimeMillis().toString())
                // The recording is moved under a new name taken from the current time. If the move
                // fails, the new file stays empty and the length check skips the upload.
                videoFile.renameTo(failedVideo)
                failedVideo.deleteOnExit()
                if (failedVideo.length() > 0L) {
                    AnalyticsTracker.log(
                        SDKVersion,
                        "" + failedVideo.name + "" + failedVideo.exists() + "" + failedVideo.length() / 1024 + ""
                    )
                    // Only one failed-video upload is kept in flight. Any earlier one is cancelled
                    // before the new request starts, and release cancels the last one.
                    failedVideoUpload?.cancel()
                    failedVideoUpload = AnalysisRequest.Builder()
                        .uploadMedia(OzAbstractMedia.OzVideo(action.ozMediaTag, failedVideo.absolutePath, null, null))
                        .addFolderMeta(mapOf("" to AnalyticsModel.Event.sessionId()))
                        .build()
                        .run(FailedVideoUploadListener(this, failedVideo))
                }
            }
        }
    }

    // Adds the media first, so finishSession sees it, then tracks and advances. Video info is
    // gathered in the background while the next action starts.
    private fun onMediaReady(photo: OzAbstractMedia, photoFile: File) {
        photoFiles.add(photo)
        trackVideoInfo(photoFile)
        currentAction?.let { trackActionCompleted(it) }
        startNextAction()
    }

    private fun trackVideoInfo(videoFile: File): Job = coroutineScope.launch(Dispatchers.IO) {
        // Any failure while reading the hash or the metadata yields null for both, and MEDIA_SAVED
        // is still tracked.
        val (fileHash, videoInfo) = runCatching<Pair<String?, AnalyticsModel.Data.VideoInfo?>> {
            val fileHash = MediaUtils.fileHash(videoFile)
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoFile.absolutePath)
            val duration = retriever.extractMetadata(9)?.toLong() ?: 0L
            val bitrate = retriever.extractMetadata(20)
            val sdkInt = Build.VERSION.SDK_INT
            // The frame count is read only on API 28 and above, and is 0 otherwise or when the
            // value is not an integer.
            val frameCount = if (sdkInt >= 28) retriever.extractMetadata(32)?.toIntOrNull() ?: 0 else 0
            val fileSize = videoFile.length()
            retriever.release()
            val extractor = MediaExtractor()
            extractor.setDataSource(videoFile.absolutePath)
            val trackFormat = extractor.getTrackFormat(0)
            val formatValue = trackFormat.getInteger("")
            // Read only on API 23 and above, and 0 below that. Only track 0 of the file is
            // inspected.
            val extendedFormatValue = if (sdkInt >= 23) trackFormat.getInteger("") else 0
            extractor.release()
            fileHash to AnalyticsModel.Data.VideoInfo(
                bitrate,
                duration.toString() + "",
                State.codecName(),
                frameCount,
                formatValue,
                extendedFormatValue,
                fileSize
            )
        }.getOrDefault(null to null)
        analyticsTracker.track(
            AnalyticsModel.Event.MEDIA_SAVED,
            AnalyticsModel.Data(
                actions.map { it.name },
                currentAction?.name, attemptsInfo(),
                videoInfo = videoInfo?.let { MediaUtils.gson().toJsonTree(it) },
                fileHash = fileHash
            )
        )
    }

    private fun createVideoMedia(videoFile: File): OzAbstractMedia {
        // Uses the Blank tag when no action is current.
        val mediaTag = currentAction?.ozMediaTag ?: OzMediaTag.Blank
        val video = OzAbstractMedia.OzVideo(
            mediaTag,
            videoFile.absolutePath,
            hash = MediaUtils.fileHash(videoFile, "")
        )
        // Any failure while grabbing the preview frame returns the plain video without a best
        // shot.
        return runCatching {
            // Because runCatching is inline, this return exits createVideoMedia directly with the
            // plain video when no processor exists.
            val processor = technicalAnalysisManager ?: return video
            val previewFrameTime = processor.previewFrameTimeMs()
            val metadataRetriever = MediaMetadataRetriever()
            metadataRetriever.setDataSource(videoFile.absolutePath)
            val duration = metadataRetriever.extractMetadata(9)?.toLong() ?: 0L
            // Both times are converted from milliseconds to the microseconds getFrameAtTime
            // expects, and the earlier one is used. For example, a preview time of 1500 ms in a
            // 1200 ms video gives 1,200,000 µs, the end.
            val frame = metadataRetriever.getFrameAtTime(min(previewFrameTime * 1000, duration * 1000))
            metadataRetriever.release()
            if (frame != null) {
                return video.copy(bestShotPath = FileManager.savePreview(uiContext, frame))
            }
            video
        }.getOrDefault(video)
    }

    // Counts timeouts across every action of this controller, checked against commonCount.
    private var photoFileUploadRetryCount = 0
    var technicalAnalysisManager: ActionProcessor? = null
        private set
    // Must be set by the subclass before frames arrive. If it is not, the access fails inside
    // onFrame's runCatching and the frame is skipped.
    protected lateinit var analysisRequest: FrameReader.Settings
    private var faceFittedAt: Long? = null
    private var timeStart = 0L
    private var failedVideoUpload: Cancelable? = null
    // The last recording handed in by the subclass. uploadFailedVideo may move the underlying file
    // away.
    private var photoFile: File? = null
    private var takeActionRetryCount = 0
    // Awaited by finishSession and cancelled by release.
    private var licenseSubTask: Deferred<Result<Unit>>? = null

    /** The licence check still running, or null (CancelAttemptsLambda). */
    internal fun pending(): Deferred<Result<Unit>>? = licenseSubTask

    /** Where hints are shown (CancelAttemptsLambda). */
    internal fun hintPresenter(): LivenessContract.LivenessView = view
    private var actionJob: Job? = null
    // Read outside runCatching in onFrame for OneShot actions, so it must be set before such
    // frames arrive.
    protected lateinit var imageSize: Size
    protected var actions: List<OzAction> = emptyList()
        private set
    private var currentActionIndex = -1
    // Cancelling through the SDK-wide handle registered in prepare shuts the view down.
    protected val currentLivenessCancelable: Cancelable = object : Cancelable {
        override fun cancel() {
            view.shutDown(7)
        }
    }

    // Minimum time between two analyzed frames, in milliseconds.
    private val frameAnalysisInterval = 33
    private val photoFiles: MutableList<OzAbstractMedia> = ArrayList()
    // Created on the first analyzed frame rather than at construction.
    private val frameAnalyzer by lazy { FrameReader(config, view.getUiContext()) }

    protected val onFrame: (CameraFrame) -> Unit = { frame ->
        val currentMillis = SystemClock.elapsedRealtime()
        if (currentMillis - timeStart > frameAnalysisInterval) {
            // OneShot analyzes at a size derived from imageSize, and the other actions use the
            // processor's preferred size.
            val previewSize = if (currentAction == OzAction.OneShot) MediaUtils.toAnalysisSize(imageSize) else analysisSize()
            // A failed analysis is swallowed. timeStart is still advanced, so the next attempt
            // waits a full interval.
            val result = runCatching { frameAnalyzer.analyze(frame, previewSize, analysisRequest) }
            // Records the time read before the analysis, so a slow analysis does not push the next
            // allowed frame further out.
            timeStart = currentMillis
            result.getOrNull()?.let { analysisResult ->
                technicalAnalysisManager?.onAnalysisResult(analysisResult)
            }
        }
    }

    // Taken from the view once, at construction.
    protected val uiContext: Context = view.getUiContext()

    // Derived from the index, so it is null before the first action and after the last one.
    private val currentAction: OzAction?
        get() = actions.getOrNull(currentActionIndex)

    companion object {
        // Shared by every controller in the process, so only the very first start keeps the
        // existing session ids.
        private var isFirstSession = true
    }
}
