/*
 * Starts the camera for one controller session. It gets the camera provider on an IO thread and
 * stops early when the camera check fails. It then picks the back or front lens from the config,
 * finds that lens through the system camera service to choose an output size, and builds a
 * one-frame analysis use case feeding a FrameAnalyzer. After binding preview and analysis to the
 * delegate's lifecycle, it applies rotation and reports the bound camera's characteristics; an
 * exception there shuts the delegate down. String constants are decoded by a 16-round block
 * routine whose helpers are found reflectively and cached by integer key.
 */
package io.unico.internal

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView

import com.google.common.util.concurrent.ListenableFuture

import java.lang.reflect.Method

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import androidx.camera.camera2.interop.Camera2CameraInfo

/** Key words used by [decrypt]. */
private val decryptKey = intArrayOf()

/**
 * Starts the CameraX preview and image analysis for the current
 * [CameraXController] session.
 *
 * The camera provider is obtained off the main thread; the preferred lens is
 * looked up through the [CameraManager] to pick the output size before the
 * preview and analysis use cases are bound.
 */
internal suspend fun CameraXController.startCamera(
    context: Context,
    cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    previewView: PreviewView,
    sessionId: Long
) {
    // get() blocks until the provider is ready, so it runs on Dispatchers.IO instead of the
    // caller's dispatcher.
    val cameraProviderResult = withContext(Dispatchers.IO) { cameraProviderFuture.get() }
    val cameraInfos = cameraProviderResult.availableCameraInfos.map { Camera2CameraInfo.from(it) }
    // When the check fails, nothing is bound and the session is left as it was.
    if (!checkCamerasAvailable(cameraInfos)) {
        return
    }

    val preview = Preview.Builder().build()
    preview.setSurfaceProvider(previewView.surfaceProvider)

    val cameraSelector = if (config.useMainCamera) {
        CameraSelector.DEFAULT_BACK_CAMERA
    } else {
        CameraSelector.DEFAULT_FRONT_CAMERA
    }

    // The service name passed here is decoded from a six-character constant.
    val cameraManager = context.getSystemService(decrypt(intArrayOf(), 6).intern()) as CameraManager
    // The first id whose LENS_FACING equals the selector's facing wins; with no match,
    // selectedSize keeps whatever value it already held.
    val cameraId = cameraManager.cameraIdList.firstOrNull {
        cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == cameraSelector.lensFacing
    }
    if (cameraId != null) {
        val physicalOutputSizes = cameraManager.getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(ImageFormat.YUV_420_888)
        // The size list may be null when the stream configuration map is missing, and it goes to
        // chooseVideoSize as it is.
        selectedSize = (
            CameraSizes.chooseVideoSize(
                physicalOutputSizes,
                config.resolution
            )
        )
    }

    selectedSize?.let { setVideoSize(it) }

    // Width and height are swapped for the analysis target, so 1280x720 becomes 720x1280. Queue
    // depth 1 with strategy 0 (keep only latest) drops stale frames.
    val imageAnalysis = ImageAnalysis.Builder()
        .setTargetResolution(selectedSize?.let { Size(it.height, it.width) })
        .setImageQueueDepth(1)
        .setBackpressureStrategy(0)
        .build()
    val analysisExecutor = cameraExecutor
    // The recorder state is read once here and handed to the analyzer at construction.
    val state = recorderState.value
    imageAnalysis.setAnalyzer(analysisExecutor, FrameAnalyzer(state))

    try {
        // Clears use cases bound by an earlier start so this binding starts from a clean provider.
        cameraProviderResult.unbindAll()
        val camera = cameraProviderResult.bindToLifecycle(
            delegate(),
            cameraSelector,
            preview,
            imageAnalysis
        )
        val lensFacing = camera.cameraInfo.getLensFacing()
        // The first Rotation entry with the bound camera's lens facing is applied; with none,
        // rotation is left unchanged.
        OrientationTracker.Rotation.values().firstOrNull {
            it.lensFacing() == lensFacing
        }?.let { applyRotation(it) }
        val cameraInfo = Camera2CameraInfo.from(
            camera.cameraInfo
        )
        // The size is chosen again from the bound camera's own characteristics. The `!!` throws
        // when the map is absent, which the catch below turns into a shutdown.
        val outputSizes = cameraInfo
            .getCameraCharacteristic(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            .getOutputSizes(ImageFormat.YUV_420_888)
        val outputSize = CameraSizes.chooseVideoSize(
            outputSizes,
            config.resolution
        )
        val physicalSensorSize =
            cameraInfo.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
        val availableFocalLengths =
            cameraInfo.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
        reportCameraInfo(
            context,
            lensFacing,
            physicalSensorSize,
            availableFocalLengths,
            outputSize,
            outputSizes,
            true,
            sessionId
        )
        Camera2CameraInfo.extractCameraCharacteristics(camera.cameraInfo)?.let(CameraInfo::log)
    } catch (e: Exception) {
        // Any exception from binding or reporting ends the session with code 5 and a decoded
        // 35-character message.
        delegate().shutDown(5, null, decrypt(intArrayOf(), 35).intern())
    }
}

/** Decodes an enciphered string constant; [data] holds pairs of 32-bit words. */
private fun decrypt(data: IntArray, length: Int): String {
    val tracker = BlockCipherState()
    val block = CharArray(4)
    // Each pair of ints yields four chars, so output has two chars per int; length later trims the
    // padding.
    val output = CharArray(data.size * 2)
    val key = IntArray(decryptKey.size) { transformKeyWord(decryptKey[it]) }
    tracker.index = 0
    // Inside this loop body, tracker.index changes only through the helper invoked at the end of
    // each pass.
    while (tracker.index < data.size) {
        val index = tracker.index
        // Each int is split into its high and low 16-bit halves, so data must have an even size.
        block[0] = (data[index] shr 16).toChar()
        block[1] = data[index].toChar()
        block[2] = (data[index + 1] shr 16).toChar()
        block[3] = data[index + 1].toChar()
        tracker.left = (block[0].code shl 16) + block[1].code
        tracker.right = (block[2].code shl 16) + block[3].code
        BlockCipherState.reverseKeys(key)
        // Each round xors the left half with a round key, mixes it through the helper, then swaps
        // the halves.
        for (round in 0 until 16) {
            tracker.left = tracker.left xor key[round]
            val mixed = invokeCached(
                -1456527497, 230, '\u0000', 37,
                arrayOf(Any::class.java, Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java),
                tracker, BlockCipherState.mix(tracker.left), tracker, tracker
            ) as Int
            tracker.left = tracker.right
            tracker.right = mixed
        }
        val left = tracker.left
        val right = tracker.right
        // After the rounds, key words 16 and 17 whiten the halves, so the key needs at least 18
        // words.
        val newRight = left xor key[16]
        tracker.right = newRight
        val newLeft = right xor key[17]
        tracker.left = newLeft
        block[0] = (newLeft ushr 16).toChar()
        block[1] = newLeft.toChar()
        block[2] = (newRight ushr 16).toChar()
        block[3] = newRight.toChar()
        BlockCipherState.reverseKeys(key)
        val position = tracker.index
        output[position * 2] = block[0]
        output[position * 2 + 1] = block[1]
        output[position * 2 + 2] = block[2]
        output[position * 2 + 3] = block[3]
        invokeCached(
            -1712713066, 304, '\u0000', 34,
            arrayOf(Any::class.java, Any::class.java),
            tracker, tracker
        )
    }
    // Only the first length chars are returned, which drops padding from the final block.
    return String(output, 0, length)
}

/**
 * Every key word passes through a reflective helper before decoding uses it.
 */
private fun transformKeyWord(word: Int): Int =
    invokeCached(
        -1489075421, 267, 4923.toChar(), 37,
        arrayOf(Int::class.javaPrimitiveType!!),
        word
    ) as Int

/** Looks up (and caches) a reflective helper and invokes it, rethrowing the cause of any failure. */
private fun invokeCached(
    cacheKey: Int,
    classIndex: Int,
    classSeed: Char,
    classLength: Int,
    parameterTypes: Array<Class<*>>,
    vararg args: Any?
): Any? {
    try {
        val cache = HiddenMethodCache.setAdapter
        // Each cacheKey resolves its class and method once; later calls reuse the cached Method.
        var method = cache[cacheKey]
        if (method == null) {
            method = (HiddenMethodCache.setX(classIndex, classSeed, classLength) as Class<*>)
                .getMethod("", *parameterTypes)
            cache[cacheKey] = method
        }
        return (method as Method).invoke(null, *args)
    } catch (e: Throwable) {
        // Reflection wraps helper exceptions, so the cause is rethrown when present, otherwise the
        // original throwable.
        throw e.cause ?: e
    }
}
