/*
 * Runs the liveness camera through CameraX. It binds a preview to the screen's lifecycle, records
 * video through a lazily built recorder, stops that recording on request and reports a missing
 * camera to the view. Preview binding runs on the main dispatcher of the caller's scope, once the
 * camera provider future completes on a single-thread executor. The recording handle and an atomic
 * flag track recording state: startRecording sets both and stopRecording clears them, so a second
 * start opens no second recording and a stop with nothing recording returns at once. Log tags and
 * texts are built at call time by the companion's decoders, which look up their helper methods by
 * reflection and cache them by key.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.camera.camera2.interop.Camera2CameraInfo
import com.google.common.util.concurrent.ListenableFuture
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.OzConfig
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
internal class CameraXController private constructor(
    position: LivenessContract.LivenessView,
    scope: CoroutineScope,
    up: LaunchMode,
    internal val config: OzConfig = OzLivenessSDK.config
) : BaseCameraController(position, scope, config, up) {

    /**
     * The caller's scope, kept so the preview binding can be launched on its main dispatcher.
     */
    private val coroutineScope: CoroutineScope = scope
    /**
     * Single thread on which the camera provider future's listener runs; the listener only hands
     * the work on to the main dispatcher.
     */
    internal val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Read only when recorderState is first built; nothing in this class writes it, so the
     * recorder gets 640x480.
     */
    private var previewSize: Size = Size(640, 480)
    /**
     * Returned by getPreviewSize; this class never writes it, so it stays null unless other code
     * sets it.
     */
    internal var selectedSize: Size? = null
    @Volatile
    private var flag: Boolean = false
    /**
     * Handle of the recording in progress. startRecording sets it and stopRecording clears it
     * after stopping; closeCamera and release stop it but leave it set.
     */
    private var recording: State.Recording? = null

    /**
     * Built on first use from the preview size, the config and the frame callback from
     * parentScope(); every later recording reuses this same State.
     */
    internal val recorderState: Lazy<State> = lazy {
        State(
            previewSize.width,
            previewSize.height,
            config,
            false,
            parentScope()
        )
    }

    /**
     * True from the moment a recording has started until stopRecording's stop step finishes; both
     * start and stop check it first.
     */
    private val isRecording: AtomicBoolean = AtomicBoolean(false)

    /**
     * BaseCameraController.pause comes here, so pausing stops a running recording; a failure to
     * stop is swallowed, and isRecording is left unchanged.
     */
    override fun closeCamera() {
        runCatching {
            recording?.stop()
        }
    }

    override fun getPreviewSize(): Size? {
        return selectedSize
    }

    /**
     * logOnly is the flag passed through stopAction. When true, the observer is told first and any
     * failure is only logged; when false, a failure goes to onError.
     */
    override fun stopRecording(logOnly: Boolean, reason: String?) {
        // With nothing recording, return before any logging or observer call, so repeated stop
        // calls end here.
        if (!isRecording.get()) return
        // The stop sequence: log, stop the handle, clear the handle and the flag, log again, then
        // pass the reason to finishRecording, which tracks an action error only for a non-empty
        // reason.
        val function: () -> Unit = {
            val length = PointF.length(0.0F, 0.0F)
            SdkLogger.log(
                decodeBlocks(intArrayOf(), (if (length > 0.0F) 1 else if (length == 0.0F) 0 else -1) + 13).intern(),
                decodeBlocks(intArrayOf(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 33).intern()
            )
            runCatching {
                // Because of runCatching, a failing stop still clears the handle and the flag
                // below, so a later startRecording can record again.
                recording?.stop()
            }
            recording = null
            isRecording.set(false)
            SdkLogger.log(
                decodeBlocks(intArrayOf(), Color.red(0) + 13).intern(),
                decodeBlocks(intArrayOf(), TextUtils.indexOf("", "") + 32).intern()
            )
            finishRecording(reason)
        }
        if (logOnly) {
            try {
                // The observer hears of the stop before the recorder is stopped, as
                // RecordingObserver documents.
                recordingObserver()?.onStopRequested()
                function.invoke()
            } catch (e: Exception) {
                val elapsedCpuTime = Process.getElapsedCpuTime()
                // The log text is a decoded prefix followed by the exception's message.
                SdkLogger.log(
                    decodeIndexed(null, (ViewConfiguration.getFadingEdgeLength() shr 16) + 127, null, "").intern(),
                    decodeKeyed(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 67,
                        View.resolveSize(0, 0) + 34,
                        ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                    ).intern() + e.message
                )
            }
        } else {
            try {
                // On this path the observer is not notified.
                function.invoke()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    override fun isStopped(): Boolean {
        return flag
    }

    /**
     * The stop here is not wrapped, so a failing stop throws before super.release runs.
     */
    override fun release() {
        recording?.stop()
        super.release()
    }

    /**
     * The base class's cancel(parsedMediaUrl) lands here, and videoUrl reads the same flag back
     * through isStopped.
     */
    override fun setStopped(getDrawableState1: Boolean) {
        flag = getDrawableState1
    }

    /**
     * Starts a recording only when none is running; the log line after the if runs on every call,
     * whether or not a recording was started.
     */
    override fun startRecording() {
        if (!isRecording.get()) {
            SdkLogger.log(
                decodeIndexed(null, 127 - (ViewConfiguration.getScrollDefaultDelay() shr 16), null, "").intern(),
                decodeKeyed(
                    KeyEvent.keyCodeFromString(""),
                    34 - ExpandableListView.getPackedPositionType(0L),
                    (48 - AndroidCharacter.getMirror('0').code).toChar()
                ).intern()
            )
            // Taken before the file and recorder are set up, so the capture start time tracked
            // below includes that setup.
            val startTime = System.currentTimeMillis()
            val context: Context = appContext()
            // The name is a random UUID followed by a decoded suffix, so each recording gets its
            // own new file through FileManager.
            val videoFile = FileManager.createFile(
                context,
                UUID.randomUUID().toString() +
                    decodeIndexed(null, 127 - View.MeasureSpec.makeMeasureSpec(0, 0), null, "").intern()
            )
            // The base class learns of the file before recording begins.
            setVideoFile(videoFile)
            // Starts recording with the configured bitrate, a fixed 30, the orientation hint of
            // the rotation last set by applyRotation, and this controller.
            recording = recorderState.value.startRecording(
                videoFile,
                config.bitrate,
                30,
                deviceOrientation().orientationHint(),
                this
            )
            // Set only after startRecording has returned, so if that call throws, the flag stays
            // false and a later call can try again.
            isRecording.set(true)
            setRecordingStartTime(startTime)
        }
        // These values only feed the decoders that build the log line below.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val keyRepeatShift = 34 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val length = PointF.length(0.0F, 0.0F)
        SdkLogger.log(
            decodeIndexed(
                null,
                128 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                null,
                ""
            ).intern(),
            decodeKeyed(
                keyRepeatShift,
                (if (length > 0.0F) 1 else if (length == 0.0F) 0 else -1) + 33,
                (((Process.getThreadPriority(0) + 20) shr 6) + 59702).toChar()
            ).intern()
        )
    }

    // Reports a missing camera when the list is empty.
    internal fun checkCamerasAvailable(list: List<Camera2CameraInfo>): Boolean {
        // A non-empty list means a camera exists and nothing is reported.
        if (list.isNotEmpty()) return true
        // The view receives code 9 when the main camera was asked for and 8 otherwise, and false
        // tells the caller to stop.
        if (config.useMainCamera) {
            delegate().shutDown(9)
        } else {
            delegate().shutDown(8)
        }
        return false
    }

    /**
     * Hides the plain preview view and shows the CameraX PreviewView, then binds the camera to it.
     */
    override fun attachPreview(direction: ActivityActionBinding, context: Context) {
        direction.preview.visibility = View.GONE
        direction.previewView.visibility = View.VISIBLE
        dispatchDisplayHint(direction.previewView, context)
    }

    /**
     * Binding waits for the provider future. Its listener runs on cameraExecutor and moves the
     * work to the main dispatcher, since CameraX binds use cases on the main thread.
     */
    private fun dispatchDisplayHint(preview: PreviewView, context: Context) {
        val startTime = System.currentTimeMillis()
        val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener({
            coroutineScope.launch(Dispatchers.Main) {
                // get() does not block, because the listener runs only after the future has
                // completed; a failed future throws from here, inside the coroutine.
                val cameraProvider = cameraProviderFuture.get()
                val previewUseCase = Preview.Builder().build()
                // The preview draws into the PreviewView's surface once the use case is bound.
                previewUseCase.setSurfaceProvider(preview.surfaceProvider)
                val cameraSelector = if (config.useMainCamera) {
                    CameraSelector.DEFAULT_BACK_CAMERA
                } else {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                }
                // unbindAll first, so a second attach does not keep use cases from an earlier
                // binding.
                cameraProvider.unbindAll()
                // The context must be a LifecycleOwner, or the cast throws; the camera then opens
                // and closes with that lifecycle, and only the preview use case is bound.
                cameraProvider.bindToLifecycle(context as LifecycleOwner, cameraSelector, previewUseCase)
            }
        }, cameraExecutor)
    }

    /**
     * Static input for the decoders: the two flags choose decodeIndexed's source, the seeds and
     * tables feed the per-character steps, and blockKeys feeds decodeBlocks.
     */
    companion object {
        private val decodeFromBytes = true
        private val decodeFromChars = true
        private val charSeed = -117652237
        private val charTable: CharArray? = charArrayOf()
        private val keyedSeed = 7955090877536144267L
        private val keyedTable: CharArray = charArrayOf()
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 45
        private val blockKeys: IntArray? = intArrayOf()

        /**
         * The only way to build the controller; config defaults to the SDK's global config.
         */
        fun setY(
            position: LivenessContract.LivenessView,
            scope: CoroutineScope,
            up: LaunchMode
        ): CameraXController = CameraXController(position, scope, up)

        // Looks up a static helper once per key and calls it, rethrowing the underlying cause.
        private fun invokeCached(
            key: Int,
            owner: () -> Any?,
            methodName: () -> String,
            parameterTypes: Array<out Class<*>>,
            vararg args: Any?
        ): Any? {
            try {
                // A cache shared by key, so each helper is looked up by reflection once and later
                // calls reuse the stored Method.
                val cache = HiddenMethodCache.setAdapter
                var method = cache[key]
                if (method == null) {
                    // owner() must return a Class; owner and methodName are evaluated only on a
                    // cache miss.
                    method = (owner() as Class<*>).getMethod(methodName(), *parameterTypes)
                    cache[key] = method
                }
                // Invoked with a null receiver, so every helper must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper, so callers see the helper's own exception; a
                // failure with no cause is rethrown as it is.
                throw e.cause ?: e
            }
        }

        /**
         * Builds a name byte by byte: the first byte comes from seed, and each next one subtracts
         * the next nameBytes entry from the running value. The length is 1 - 4 * lengthCode, and
         * every call here passes 0, so the loop returns after the first byte without reading
         * nameBytes.
         */
        private fun decodeMethodName(seed: Int, start: Int, lengthCode: Int): String {
            var index = start + 4
            var value = 115 - seed
            val source = nameBytes
            val size = 1 - lengthCode * 4
            val out = ByteArray(size)
            // When nameBytes is null, the start value is replaced by index minus itself.
            if (source == null) {
                value = -value + index
            }
            var position = 0
            while (true) {
                val next = position + 1
                out[position] = value.toByte()
                if (next == size) {
                    // Each byte is widened unsigned (and 0xff), so it maps to a char from 0 to
                    // 255.
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                index++
                value = -source!![index] + value
                position = next
            }
        }

        // Decodes text through the shifted character table.
        private fun decodeIndexed(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            val byteData = bytes?.toByteArray(charset(""))
            val charData = chars?.toCharArray()
            val cursor = io.unico.internal.JournalObserver()
            var table = charTable
            // When charTable is non-null, each char is passed through a reflected helper, and that
            // mapped copy is used as the lookup table.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    mapped[index] = invokeCached(
                        940898775,
                        {
                            HiddenMethodCache.setX(
                                1122 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                40 - (KeyEvent.getMaxKeyCode() shr 16)
                            )
                        },
                        { decodeMethodName(2, -1, 0) },
                        arrayOf(Int::class.javaPrimitiveType!!),
                        table[index].code
                    ) as Char
                }
                table = mapped
            }
            // The key subtracted from every looked-up char is a reflected helper's result for
            // charSeed.
            val key = invokeCached(
                -1700943446,
                {
                    HiddenMethodCache.setX(
                        2037 - TextUtils.lastIndexOf("", '0'),
                        (43294 - TextUtils.lastIndexOf("", '0')).toChar(),
                        View.resolveSize(0, 0) + 43
                    )
                },
                { decodeMethodName(3, -1, 0) },
                arrayOf(Int::class.javaPrimitiveType!!),
                charSeed
            ) as Int
            // There are three sources, tried in order: bytes, then chars, then the int codes; the
            // first enabled flag decides which one is read.
            if (decodeFromBytes) {
                // setX holds the length and cancel the index. This loop never increments cancel
                // itself, so it ends only when the helper, given the cursor, moves cancel up to
                // setX.
                cursor.setX = byteData!!.size
                val result = CharArray(cursor.setX)
                cursor.cancel = 0
                while (cursor.cancel < cursor.setX) {
                    val index = cursor.cancel
                    // Input is read back to front. result[i] comes from the element at setX-1-i,
                    // shifted by offset into the table, minus key; with setX 3, result[0] comes
                    // from element 2 and result[2] from element 0.
                    result[index] = (table!![byteData[cursor.setX - 1 - index] + offset].code - key).toChar()
                    invokeCached(
                        2141684350,
                        {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            HiddenMethodCache.setX(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 2038,
                                ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 43294).toChar(),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 43
                            )
                        },
                        { decodeMethodName(0, -1, 0) },
                        arrayOf(Any::class.java, Any::class.java),
                        cursor,
                        cursor
                    )
                }
                return String(result)
            }
            if (decodeFromChars) {
                cursor.setX = charData!!.size
                val result = CharArray(cursor.setX)
                cursor.cancel = 0
                while (cursor.cancel < cursor.setX) {
                    val index = cursor.cancel
                    // Same as the byte loop, except that offset is subtracted rather than added.
                    result[index] = (table!![charData[cursor.setX - 1 - index].code - offset].code - key).toChar()
                    invokeCached(
                        2141684350,
                        {
                            HiddenMethodCache.setX(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 2038,
                                (43295 - Drawable.resolveOpacity(0, 0)).toChar(),
                                42 - TextUtils.indexOf("", '0', 0)
                            )
                        },
                        { decodeMethodName(0, -1, 0) },
                        arrayOf(Any::class.java, Any::class.java),
                        cursor,
                        cursor
                    )
                }
                return String(result)
            }
            // Fallback over the int codes, with its own loop index copied into cursor.cancel on
            // each pass.
            cursor.setX = codes!!.size
            val result = CharArray(cursor.setX)
            var index = 0
            while (true) {
                cursor.cancel = index
                if (index >= cursor.setX) break
                result[index] = (table!![codes[cursor.setX - 1 - index] - offset].code - key).toChar()
                index++
            }
            return String(result)
        }

        // Decodes text through the keyed table, one mixed value per character.
        private fun decodeKeyed(start: Int, length: Int, key: Char): String {
            // setY is the index in both passes; as in decodeIndexed, only the reflected helper
            // given the cursor advances it.
            val cursor = io.unico.internal.KeyedTableCursor()
            val values = LongArray(length)
            cursor.setY = 0
            while (cursor.setY < length) {
                val index = cursor.setY
                // One helper turns the table char at start+index into a long; a second mixes that
                // long with the index, keyedSeed and the key char.
                val mixed = invokeCached(
                    -591996284,
                    {
                        HiddenMethodCache.setX(
                            2684 - Color.blue(0),
                            (ImageFormat.getBitsPerPixel(0) + 29448).toChar(),
                            View.getDefaultSize(0, 0) + 43
                        )
                    },
                    { decodeMethodName(nameSeed ushr 2, -1, 0) },
                    arrayOf(Int::class.javaPrimitiveType!!),
                    keyedTable[start + index].code
                ) as Long
                values[index] = invokeCached(
                    1636254147,
                    {
                        HiddenMethodCache.setX(
                            1209 - TextUtils.getCapsMode("", 0, 0),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            (Process.myPid() shr 22) + 41
                        )
                    },
                    { decodeMethodName(nameSeed and 0x1f, -1, 0) },
                    arrayOf(
                        Long::class.javaPrimitiveType!!,
                        Long::class.javaPrimitiveType!!,
                        Long::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!
                    ),
                    mixed,
                    cursor.setY.toLong(),
                    keyedSeed,
                    key.code
                ) as Long
                invokeCached(
                    -1194205056,
                    {
                        HiddenMethodCache.setX(
                            Color.red(0) + 1087,
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 18491).toChar(),
                            34 - TextUtils.lastIndexOf("", '0', 0, 0)
                        )
                    },
                    { decodeMethodName(nameSeed and 0x1b, -1, 0) },
                    arrayOf(Any::class.java, Any::class.java),
                    cursor,
                    cursor
                )
            }
            // The second pass keeps the low 16 bits of each mixed value as a char.
            val chars = CharArray(length)
            cursor.setY = 0
            while (cursor.setY < length) {
                val index = cursor.setY
                chars[index] = values[index].toInt().toChar()
                invokeCached(
                    -1194205056,
                    {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        HiddenMethodCache.setX(
                            1088 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (18491 - Color.blue(0)).toChar(),
                            35 - View.getDefaultSize(0, 0)
                        )
                    },
                    { decodeMethodName(nameSeed and 0x1b, -1, 0) },
                    arrayOf(Any::class.java, Any::class.java),
                    cursor,
                    cursor
                )
            }
            return String(chars)
        }

        // Decodes text from two-int blocks with 16 rounds and the round keys.
        private fun decodeBlocks(codes: IntArray, length: Int): String {
            val tracker = io.unico.internal.FeistelRoundState()
            val block = CharArray(4)
            // Codes are read in pairs, so codes.size must be even. The pair at position p fills
            // result[2p..2p+3]; for example, p = 2 fills 4 to 7.
            val result = CharArray(codes.size * 2)
            var keys = blockKeys
            // The first mapped copy of blockKeys only decides the size of roundKeys.
            if (keys != null) {
                val mapped = IntArray(keys.size)
                for (index in keys.indices) {
                    mapped[index] = invokeCached(
                        -1489075421,
                        {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            HiddenMethodCache.setX(
                                268 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                (4923 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                37 - View.MeasureSpec.getMode(0)
                            )
                        },
                        { "" },
                        arrayOf(Int::class.javaPrimitiveType!!),
                        keys[index]
                    ) as Int
                }
                keys = mapped
            }
            // roundKeys needs at least 18 entries: the rounds use 0 to 15, and the final step uses
            // 16 and 17.
            val roundKeys = IntArray(keys!!.size)
            var sourceKeys = blockKeys
            if (sourceKeys != null) {
                val mapped = IntArray(sourceKeys.size)
                for (index in sourceKeys.indices) {
                    mapped[index] = invokeCached(
                        -1489075421,
                        {
                            HiddenMethodCache.setX(
                                Drawable.resolveOpacity(0, 0) + 267,
                                (4923 - Drawable.resolveOpacity(0, 0)).toChar(),
                                37 - Color.alpha(0)
                            )
                        },
                        { "" },
                        arrayOf(Int::class.javaPrimitiveType!!),
                        sourceKeys[index]
                    ) as Int
                }
                sourceKeys = mapped
            }
            // roundKeys receives the second mapped copy and is reused for every block.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, roundKeys.size)
            tracker.setY = 0
            while (tracker.setY < codes.size) {
                val index = tracker.setY
                val first = codes[index]
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (codes[index + 1] shr 16).toChar()
                block[3] = codes[index + 1].toChar()
                // Each int carries two chars, high 16 bits first; the pair forms the left and
                // right 32-bit halves.
                tracker.leftHalf = (block[0].code shl 16) + block[1].code
                tracker.cancel = (block[2].code shl 16) + block[3].code
                // FeistelRoundState.cancel is applied to roundKeys before and after each block.
                io.unico.internal.FeistelRoundState.cancel(roundKeys)
                var round = 0
                // In each of the 16 rounds, left is xored with key r and put through the round
                // function. The helper's result becomes the new right, and the old right becomes
                // the left.
                while (round < 16) {
                    tracker.leftHalf = tracker.leftHalf xor roundKeys[round]
                    val mixed = io.unico.internal.FeistelRoundState.dispatchDisplayHint(tracker.leftHalf)
                    val next = invokeCached(
                        -1456527497,
                        {
                            HiddenMethodCache.setX(
                                230 - (ViewConfiguration.getTouchSlop() shr 8),
                                (MotionEvent.axisFromString("") + 1).toChar(),
                                View.MeasureSpec.getSize(0) + 37
                            )
                        },
                        { "" },
                        arrayOf(Any::class.java, Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java),
                        tracker,
                        mixed,
                        tracker,
                        tracker
                    ) as Int
                    tracker.leftHalf = tracker.cancel
                    tracker.cancel = next
                    round++
                }
                val left = tracker.leftHalf
                val right = tracker.cancel
                // The final step swaps the halves and xors them with keys 16 and 17.
                val newRight = left xor roundKeys[16]
                tracker.cancel = newRight
                val newLeft = right xor roundKeys[17]
                tracker.leftHalf = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                io.unico.internal.FeistelRoundState.cancel(roundKeys)
                val position = tracker.setY
                result[position * 2] = block[0]
                result[position * 2 + 1] = block[1]
                result[position * 2 + 2] = block[2]
                result[position * 2 + 3] = block[3]
                // setY is not advanced in this loop, so this helper, given the tracker, must move
                // it for the loop to end.
                invokeCached(
                    -1712713066,
                    {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                        HiddenMethodCache.setX(
                            304 - (if (complexToFraction > 0.0F) 1 else if (complexToFraction == 0.0F) 0 else -1),
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            Color.rgb(0, 0, 0) + 16777250
                        )
                    },
                    { "" },
                    arrayOf(Any::class.java, Any::class.java),
                    tracker,
                    tracker
                )
            }
            // Trims the output to length, which may be shorter than codes.size * 2.
            return String(result, 0, length)
        }
    }
}
