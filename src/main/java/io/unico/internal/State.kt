/*
 * Turns camera frames into video files. YUV frames arrive either from an ImageReader listener
 * running on its own thread or from images passed to processImage. Each frame goes first to the
 * frame callback and then to every registered Encoder. Each Encoder wraps a MediaCodec whose
 * output a separate drain thread writes to an MP4 file through MediaMuxer. The encoders list is
 * shared by frame delivery, startRecording and stop, so every access to it holds lock. The
 * companion picks an encoder name from the device codec list, minus a banned set. It also holds
 * text-decoding helpers that call methods looked up reflectively and cached in
 * DynamicClasses.methodCache.
 */
package io.unico.internal

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.customization.OzConfig
import java.io.File
import java.lang.reflect.Method
import kotlin.concurrent.thread

/**
 * width and height size both the ImageReader and every encoder's video format. listenToReader
 * decides whether frames are pulled from the reader at all.
 */
class State(
    private val width: Int,
    private val height: Int,
    private val config: OzConfig,
    private val listenToReader: Boolean,
    private val frameCallback: (CameraFrame) -> Unit,
) {
    /**
     * Started only when listenToReader is set, but release quits it in either case.
     */
    private val readerThread: HandlerThread
    private val imageReader: ImageReader
    private val lock: Any = Any()
    private val encoders: MutableList<Encoder> = mutableListOf()

    init {
        readerThread = HandlerThread(decodeShifted(false, 11, "", 119, 12).intern())
        // With maxImages of 2, the reader can hand out at most two images at once. Each image must
        // be closed after use, or acquireLatestImage stops returning new frames.
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2)
        if (listenToReader) {
            readerThread.start()
            // One YuvBuffer is reused for every frame. Sharing it is possible because the listener
            // runs only on readerThread's looper, one image at a time.
            val buffers = CameraFrame.YuvBuffer()

            // The listener runs on readerThread through the Handler built from its looper, so
            // callback and encoding work never runs on the caller's thread.
            imageReader.setOnImageAvailableListener(
                { reader ->
                    val image = reader.acquireLatestImage() ?: return@setOnImageAvailableListener

                    // The callback runs outside the lock, before encoding, so slow callback work
                    // delays encoding but never blocks startRecording or stop.
                    CameraFrame(image, config, buffers).also(frameCallback).also { frame ->
                        synchronized(lock) {
                            // Encoding runs while holding lock, so a concurrent stop waits until
                            // the current frame has been queued. Each encode waits at most 10
                            // microseconds for an input buffer.
                            encoders.forEach { it.encode(frame) }
                        }
                    }
                    // Closing hands the image back to the reader so its slot of the two can be
                    // reused.
                    image.close()
                },
                Handler(readerThread.looper),
            )
        }
    }

    fun getSurface(): Surface =
        imageReader.surface

    /**
     * An alternative input path for callers that hold an Image themselves. It runs on the calling
     * thread and passes no shared YuvBuffer. The image is not closed here, so the caller keeps
     * ownership of it.
     */
    fun processImage(image: Image) {
        val frame = CameraFrame(image, config)
        frameCallback(frame)
        synchronized(lock) {
            encoders.forEach { it.encode(frame) }
        }
    }

    /**
     * Stops every recording before closing the reader, so no encoder is left running without a
     * source.
     */
    fun release() {
        synchronized(lock) {
            // The list is copied because each stop removes itself from encoders during the loop.
            // stop synchronizes on lock again, which works because JVM monitors are re-entrant.
            // Each stop joins its drain thread while the lock is held, so frame delivery waits
            // until all encoders are torn down.
            encoders.toList().forEach(Recording::stop)
        }
        // Any exception from closing the reader is swallowed, so quitting the thread still
        // happens.
        runCatching(imageReader::close)
        readerThread.quit()
    }

    /**
     * Constructing the Encoder configures and starts the codec, registers it for frames and starts
     * its drain thread. Failures from codec creation or configuration propagate to the caller. The
     * returned handle is the only way to stop that one recording.
     */
    fun startRecording(file: File, bitRate: Int, audioBitRate: Int, orientationHint: Int?, errorHandler: ErrorHandler): Recording =
        Encoder(file, bitRate, audioBitRate, orientationHint, errorHandler)

    /**
     * Handle returned to callers so they can end a recording without seeing the Encoder type.
     */
    interface Recording {
        fun stop()
    }

    /**
     * Implements ErrorHandler itself, so failures from both the drain thread and encode go through
     * its own onError, which adds a flag write before forwarding.
     */
    private inner class Encoder(
        file: File,
        bitRate: Int,
        audioBitRate: Int,
        orientationHint: Int?,
        private val errorHandler: ErrorHandler,
    ) : Recording, ErrorHandler {
        private val codec: MediaCodec
        /**
         * True only when optimizeSemiPlanar was set and the codec accepted the semi-planar color
         * format. It selects which of the two copy paths encode uses.
         */
        private val semiPlanar: Boolean
        private val drainThread: Thread

        init {
            // Format keys and the MIME type are produced at runtime by the decoding helpers. The
            // bit rate key is set only for a positive bitRate, so zero or a negative value leaves
            // the codec default.
            val format = MediaFormat.createVideoFormat(decodePairs(9, "", 78).intern(), width, height)
            if (bitRate > 0)
                format.setInteger(decodeMasked("", false, intArrayOf()).intern(), bitRate)
            format.setInteger(decodeMasked("", false, intArrayOf()).intern(), audioBitRate)
            format.setInteger(decodeMasked("", false, intArrayOf()).intern(), -1)

            // Picks the first encoder, in MediaCodecList order, that is not banned. If every
            // encoder is banned, it falls back to the first one overall; an empty encoderNames
            // makes first() throw. Example: names [A, B] with banned {A} gives B, while banned {A,
            // B} gives A. The result is stored in the shared companion field, so the last
            // recording started wins.
            selectedEncoder = (encoderNames - bannedEncoders(config)).firstOrNull() ?: encoderNames.first()
            codec = MediaCodec.createByCodecName(selectedEncoder!!)
            // The catch covers both branches. Any CodecException from configure leads to one more
            // configure with the flexible format, and semiPlanar ends up false.
            semiPlanar = try {
                if (config.optimizeSemiPlanar) {
                    format.setInteger(decodePairs(12, "", 22).intern(), MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    true
                } else {
                    format.setInteger(decodePairs(12, "", 22).intern(), MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    false
                }
            } catch (ignored: MediaCodec.CodecException) {
                format.setInteger(decodePairs(12, "", 22).intern(), MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                false
            }
            // The codec is started before it is added to encoders, so the reader thread never sees
            // an unstarted codec.
            codec.start()

            synchronized(lock) {
                encoders.add(this)
            }

            // The drain thread runs until interrupted by stop or until an exception ends the loop.
            // It owns the muxer from creation to release.
            drainThread = thread(name = decodeMasked("", true, intArrayOf()).intern()) {
                val bufferInfo = MediaCodec.BufferInfo()
                // The muxer is created lazily, on the first real sample. By then
                // codec.outputFormat carries the stream format that addTrack needs. If no sample
                // is ever produced, no file is written.
                var muxer: Pair<MediaMuxer, Int>? = null
                try {
                    // Thread.interrupted clears the flag as it reads it. The loop ends on the
                    // first check after stop interrupts it.
                    while (Thread.interrupted().not()) {
                        // Waits at most 10 microseconds. Negative results, such as try-again or
                        // output-format-changed, are skipped by the next check.
                        val outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10L)
                        if (outputBufferIndex >= 0) {
                            try {
                                // Codec-config and end-of-stream buffers are not written as
                                // samples. The configuration data reaches the muxer through the
                                // output format passed to addTrack.
                                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                                    (muxer ?: run {
                                        val _muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                                        // MediaMuxer accepts an orientation hint only before
                                        // start, which is why it is set before the track is added
                                        // and the muxer started.
                                        orientationHint?.let(_muxer::setOrientationHint)
                                        val trackIndex = _muxer.addTrack(codec.outputFormat)
                                        _muxer.start()
                                        _muxer to trackIndex
                                    }.also { muxer = it }).let { (_muxer, trackIndex) ->
                                        _muxer.writeSampleData(trackIndex, codec.getOutputBuffer(outputBufferIndex)!!, bufferInfo)
                                    }
                                }
                            } finally {
                                // Released in finally, so the output buffer returns to the codec
                                // even when muxer creation or writeSampleData throws.
                                codec.releaseOutputBuffer(outputBufferIndex, false)
                            }
                        }
                    }
                } catch (exception: Exception) {
                    // An exception ends the drain loop but not the recording. The encoder stays in
                    // encoders until stop is called, and the muxer is still finalized below.
                    onError(exception)
                }
                // Stop and release run only when a muxer was created, and failures from either are
                // swallowed so release is still attempted after a failed stop.
                muxer?.let { (_muxer, _) ->
                    runCatching(_muxer::stop)
                    runCatching(_muxer::release)
                }
            }
        }

        /**
         * Only the call that actually removes this encoder tears it down, so repeated stop calls
         * after the first do nothing. Removal comes first, under lock, so the reader thread cannot
         * call encode on this codec afterwards. The drain thread is joined before codec.stop, so
         * it never dequeues from a stopped codec. No end-of-stream is queued, so output still
         * inside the codec when the thread is interrupted is not written.
         */
        override fun stop() {
            var removed: Boolean
            synchronized(lock) {
                removed = encoders.remove(this)
            }
            if (removed) {
                drainThread.interrupt()
                drainThread.join()
                runCatching(codec::stop)
                runCatching(codec::release)
            }
        }

        /**
         * Forwards to the caller's handler and then records a boolean flag in KeyValueStore under
         * a runtime-decoded key.
         */
        override fun onError(e: Throwable) {
            errorHandler.onError(e)
            KeyValueStore.putAll(decodeMasked("", true, intArrayOf()).intern() to true)
        }

        /**
         * Never throws: any exception is routed to onError. When no input buffer frees up within
         * 10 microseconds, the frame is dropped without notice.
         */
        fun encode(frame: CameraFrame) {
            try {
                val inputBufferIndex = codec.dequeueInputBuffer(10L)
                if (inputBufferIndex < 0) return
                // Flexible path: the codec's input Image lets CameraFrame.fillFrame write each
                // plane in the layout the codec chose. The byte count is width*height*3/2; for
                // 640x480 that is 307200 + 153600 = 460800.
                if (semiPlanar.not()) {
                    codec.getInputBuffer(inputBufferIndex)!!.run {
                        // The buffer's current position becomes the offset handed to
                        // queueInputBuffer.
                        val pos = position()
                        val inputImage = codec.getInputImage(inputBufferIndex)
                        if (inputImage == null) {
                            // When the codec exposes no input image, an empty buffer is still
                            // queued with the frame timestamp, so the dequeued index is handed
                            // back.
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, frame.timestampMicros, 0)
                        } else {
                            frame.fillFrame(inputImage)
                            codec.queueInputBuffer(inputBufferIndex, pos, frame.width * frame.height * 3 / 2, frame.timestampMicros, 0)
                        }
                    }
                } else codec.getInputBuffer(inputBufferIndex)!!.run {
                    val pos = position()
                    val nv21 = frame.frameBytes
                    when {
                        // When frameFlag is set, the first two thirds (the luma plane of a 4:2:0
                        // frame) are copied as is. putPairsSwapped handles the remaining size/6
                        // pairs starting at that offset. For 640x480: 460800 bytes, luma 307200,
                        // and 76800 pairs covering the 153600 chroma bytes.
                        frame.frameFlag -> put(nv21, 0, nv21.size * 2 / 3)
                            .also { putPairsSwapped(this, nv21, nv21.size * 2 / 3, nv21.size / 6) }
                        else -> put(nv21)
                    }
                    // The whole frameBytes length is queued from the starting position, whichever
                    // branch filled it.
                    codec.queueInputBuffer(inputBufferIndex, pos, nv21.size, frame.timestampMicros, 0)
                }
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    companion object {
        /**
         * Byte and char tables read by the name builders and table decoders below. Those helpers
         * have a separate branch for a null table.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private const val NAME_SEED = 233
        private const val SHIFT_KEY = 281096134

        /**
         * These constants are each combined with XOR_MASK inside decodeXor to form part of the
         * per-character xor.
         */
        private const val XOR_CHAR_KEY = '\u5d72'
        private const val XOR_LONG_KEY = 1195092644096123619L
        private const val XOR_INT_KEY = 781933938
        private val XOR_MASK = 0xBDDDEF6C2E9B5D72uL.toLong()
        private const val ROTATION_KEY = 281096164
        private val companionNameBytes: ByteArray? = byteArrayOf()

        /**
         * Passed through the same reflective char method as pairTable entries to give the width of
         * the square table used by decodePairs.
         */
        private const val PAIR_WIDTH = '\u0f1d'
        private val pairTable: CharArray? = charArrayOf()
        private val maskTable: CharArray? = charArrayOf()
        private val encoderNameBytes: ByteArray? = byteArrayOf()

        private val label: String = decodeShifted(false, 8, "", 118, 9).intern()

        /**
         * Computed once, when the companion is initialized. It lists regular codecs that are
         * encoders and support at least one video/ MIME type, in MediaCodecList order.
         */
        val encoderNames: List<String> = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .asSequence()
            .filter { it.isEncoder && it.supportedTypes.any { type -> type.startsWith("video/") } }
            .map { it.name }
            .toList()

        /**
         * Starts as an empty string and is overwritten by each Encoder's init. It is not cleared
         * when a recording stops.
         */
        var selectedEncoder: String? = ""

        /** Name of the encoder chosen for the last recording (reported with the video's details). */
        fun codecName(): String? = selectedEncoder

        /** The device's video encoders, reported with the camera's details. */
        fun cameraFeatures(): List<String> = encoderNames

        /**
         * Builds the encoder names to avoid for this device model. Listed models get no built-in
         * ban. One specific model gets one fixed name. Any other model is tested with a regex
         * through RegexMatcher: a true result bans nothing, otherwise one default name is banned.
         * The configured encodersBanned are always added on top.
         */
        private fun bannedEncoders(config: OzConfig): Set<String> {
            val model = Build.MODEL
            // The hash code only narrows the candidates. Each case still compares the full string,
            // so a hash collision cannot mark the wrong model as listed.
            val isListedModel = when (model?.hashCode()) {
                -401694077 -> model == decodeXor("", 0, "", "", '\u0000').intern()
                -399161842 -> model == decodeXor("", 0, "", "", '\u0000').intern()
                -399161840 -> model == decodeXor("", 0, "", "", '\u0000').intern()
                -398985016 -> model == decodeXor("", 0, "", "", '\u0000').intern()
                else -> false
            } || model == decodeRotated(9, false, 112, 5, "").intern()

            val banned: Set<String> = if (!isListedModel) {
                if (model == decodeXor("", -1602083349, "", "", '\u0000').intern()) {
                    setOf(decodeXor("", 0, "", "", '\u8ADA').intern())
                } else {
                    val pattern = Regex(decodeXor("", 0, "", "", '\u0000').intern())
                    // The result of the dispatch is cast to Boolean, so anything else it returns
                    // would throw ClassCastException here.
                    if (RegexMatcher.dispatch(arrayOf<Any>(pattern, model), 2005159235, -2005159234, System.currentTimeMillis().toInt()) as Boolean) {
                        emptySet()
                    } else {
                        setOf(decodeXor("", 0, "", "", '\u0000').intern())
                    }
                }
            } else {
                emptySet()
            }
            // A set union, so a name banned both here and in config appears once.
            return banned + config.encodersBanned
        }

        // Looks up a reflectively loaded method in the shared cache, loading it on first use.
        private inline fun cachedMethod(key: Int, lookup: () -> Method): Method {
            val cache = DynamicClasses.methodCache
            // The cache maps Int keys to Method objects. lookup runs only on a miss, and its
            // result is stored under the same key for later calls.
            var method = cache[key] as Method?
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return method
        }

        // Rethrows the cause of a failed reflective call, or the failure itself.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Reflective invoke wraps the called method's exception in
                // InvocationTargetException. Throwing the cause lets callers see the original
                // exception; a failure with no cause is rethrown unchanged.
                throw e.cause ?: e
            }

        // Decodes an obfuscated string: shifts each char, rotates the result and optionally reverses it.
        private fun decodeShifted(reverse: Boolean, rotation: Int, data: String, offset: Int, length: Int): String {
            val chars = data.toCharArray()
            val state = ShiftState()
            var result = CharArray(length)
            state.index = 0
            // The loop never increments state.index itself. The reflective call taking state twice
            // must advance it, or the loop does not end.
            while (state.index < length) {
                val index = state.index
                state.current = chars[index]
                // Each char is first offset by offset and then mapped through a reflectively
                // loaded two-int method together with SHIFT_KEY. The mapped char replaces the
                // shifted one.
                val shifted = (offset + chars[index].code).toChar()
                result[index] = shifted
                result[index] = unwrapping {
                    cachedMethod(-682669314) {
                        // NAME_SEED and 7 keeps only the low three bits. size is seed - 1 and
                        // position is seed - 1, which set the method-name length and the table
                        // start in decodeName.
                        val seed = (NAME_SEED and 7).toByte()
                        (DynamicClasses.load(2805, '\uBB80', 25) as Class<*>)
                            .getMethod(decodeName(seed, seed - 1, seed - 1), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    }.invoke(null, shifted.code, SHIFT_KEY) as Char
                }
                unwrapping {
                    cachedMethod(2117455044) {
                        (DynamicClasses.load(2424, '\u0000', 34) as Class<*>)
                            .getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            // A left rotation by rotation places: example length 5, rotation 2, "abcde" becomes
            // "cdeab". copy[2..5) moves to the front and copy[0..2) to the end.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reversal runs after the rotation, so the two steps must stay in this order.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    unwrapping {
                        cachedMethod(2117455044) {
                            (DynamicClasses.load(2424, '\u0000', 34) as Class<*>)
                                .getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                }
                result = reversed
            }
            return String(result)
        }

        // Builds a reflective method name from the outer name table.
        private fun decodeName(seed: Byte, position: Int, size: Int): String {
            // Each output byte is the previous value minus the next table byte, starting from
            // seed*55+67. The length is size*2+1, so a size of 0 yields one byte and never reads
            // the table.
            var value = seed * 55 + 67
            val length = size * 2 + 1
            var index = 3 - position * 2
            val source = nameBytes
            val result = ByteArray(length)
            var count = -1
            val last = length - 1
            // With no table, the start value becomes index - last. The loop then reads the table
            // only if more than one byte is needed.
            if (source == null) {
                value = index + -last
                count = -1
            }
            while (true) {
                count++
                result[count] = value.toByte()
                index++
                if (count == last) return String(result, Charsets.ISO_8859_1)
                value += -source!![index]
            }
        }

        // Decodes an obfuscated string by xoring it with two rolling key tables.
        private fun decodeXor(second: String, shift: Int, data: String, first: String, mask: Char): String {
            val firstKey = first.toCharArray()
            val dataChars = data.toCharArray()
            val secondKey = second.toCharArray()
            val state = XorState()
            val firstCopy = firstKey.copyOf()
            val secondCopy = secondKey.copyOf()
            // Both key tables are copied before use, so the caller's strings are not changed while
            // the copies are altered per character.
            firstCopy[0] = (firstCopy[0].code xor mask.code).toChar()
            secondCopy[2] = (secondCopy[2].code + shift).toChar()
            val length = dataChars.size
            val result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // Two reflective calls on state give keyIndex, which selects from the second
                // table, and tableIndex, the slot that is rewritten below.
                val keyIndex = unwrapping {
                    cachedMethod(1492673220) {
                        (DynamicClasses.load(32, '\u2EFE', 34) as Class<*>).getMethod("", Any::class.java)
                    }.invoke(null, state) as Int
                }
                val tableIndex = unwrapping {
                    cachedMethod(620730065) {
                        (DynamicClasses.load(1880, '\u0000', 37) as Class<*>)
                            .getMethod(decodeCompanionName(0, 0, 0x2a), Any::class.java)
                    }.invoke(null, state) as Int
                }
                // Each step multiplies a first-table char by 32718. The first product comes from
                // position index % 4 and is handed with a second-table char to a call that updates
                // state, from which state.key is then read.
                val product = firstCopy[state.index % 4].code * 32718
                val keyChar = secondCopy[keyIndex]
                unwrapping {
                    cachedMethod(-1136335441) {
                        (DynamicClasses.load(107, '\u0000', 54) as Class<*>)
                            .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    }.invoke(null, state, product, keyChar.code)
                }
                val nextProduct = firstCopy[tableIndex].code * 32718
                val nextKeyChar = secondCopy[keyIndex]
                val mixed = unwrapping {
                    cachedMethod(1781493585) {
                        (DynamicClasses.load(338, '\u72B2', 41) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    }.invoke(null, nextProduct, nextKeyChar.code) as Char
                }
                // Both tables are rewritten at tableIndex: the second with the mixed char, the
                // first with the key. Later characters therefore depend on every earlier step.
                secondCopy[tableIndex] = mixed
                val key = state.key
                firstCopy[tableIndex] = key
                val index = state.index
                // The output char is the key xored with the input char and with the three
                // constant-mask combinations, then truncated to a char.
                result[index] = (key.code.toLong() xor dataChars[index].code.toLong() xor (XOR_LONG_KEY xor XOR_MASK)
                        xor (XOR_INT_KEY.toLong() xor XOR_MASK).toInt().toLong()
                        xor (XOR_CHAR_KEY.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            return String(result)
        }

        // Decodes an obfuscated string: shifts each char, rotates the result and optionally reverses it.
        private fun decodeRotated(length: Int, reverse: Boolean, offset: Int, rotation: Int, data: String): String {
            val chars = data.toCharArray()
            val state = ShiftState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = chars[index]
                val shifted = (offset + chars[index].code).toChar()
                result[index] = shifted
                result[index] = unwrapping {
                    // Cache key -682669314 is shared with decodeShifted. Whichever decoder runs
                    // first performs the lookup, and both then use that same Method.
                    cachedMethod(-682669314) {
                        (DynamicClasses.load(2805, '\uBB80', 25) as Class<*>)
                            .getMethod(decodeCompanionName(0, 0, 0x37), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    }.invoke(null, shifted.code, ROTATION_KEY) as Char
                }
                unwrapping {
                    cachedMethod(2117455044) {
                        (DynamicClasses.load(2424, '\u0000', 34) as Class<*>)
                            .getMethod(decodeCompanionName(0, 0, 0), Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    unwrapping {
                        cachedMethod(2117455044) {
                            (DynamicClasses.load(2424, '\u0000', 34) as Class<*>)
                                .getMethod(decodeCompanionName(0, 0, 0), Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                }
                result = reversed
            }
            return String(result)
        }

        // Builds a reflective method name from the companion name table.
        private fun decodeCompanionName(size: Byte, start: Byte, seed: Byte): String {
            // The length is size*2+1, starting from seed+67. Each further byte adds the next table
            // byte, with reading starting at start*4+4.
            val length = size * 2 + 1
            var value = seed + 67
            val source = companionNameBytes
            var index = start * 4 + 4
            val result = ByteArray(length)
            var count = -1
            val last = length - 1
            // With no table, the start value is last plus the start index. The index is
            // incremented afterwards by the postfix ++.
            if (source == null) {
                count = -1
                value = last + index++
            }
            while (true) {
                count++
                result[count] = value.toByte()
                if (count == last) return String(result, Charsets.ISO_8859_1)
                val next = source!![index]
                index++
                value = next + value
            }
        }

        // Decodes an obfuscated string pairwise through a square lookup table.
        private fun decodePairs(length: Int, data: String, shift: Byte): String {
            val chars = data.toCharArray()
            val state = PairState()
            // The table and the width char both pass through one reflective one-int method before
            // use. This gives the square table decoded chars and w the row length.
            var table = pairTable
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    val encoded = table[i]
                    decoded[i] = unwrapping {
                        cachedMethod(-857155057) {
                            (DynamicClasses.load(1644, '\u0000', 47) as Class<*>)
                                .getMethod(decodeEncoderName(-1, 0, 0), Int::class.javaPrimitiveType)
                        }.invoke(null, encoded.code) as Char
                    }
                }
                table = decoded
            }
            val tableWidth = unwrapping {
                cachedMethod(-857155057) {
                    (DynamicClasses.load(1644, '\u0000', 47) as Class<*>)
                        .getMethod(decodeEncoderName(-1, 0, 0), Int::class.javaPrimitiveType)
                }.invoke(null, PAIR_WIDTH.code) as Char
            }
            val w = tableWidth.code
            val result = CharArray(length)
            val end: Int
            // For an odd length, the last char has no partner and is just reduced by shift. The
            // pair loop then stops at the even end.
            if (length % 2 != 0) {
                end = length - 1
                result[end] = (chars[end].code - shift).toChar()
            } else {
                end = length
            }
            // The pairs are decoded in a Playfair-style way against a w-wide table. The loop
            // advances state.index by 2 itself.
            if (end > 1) {
                val objectType = Any::class.java
                val intType = Int::class.javaPrimitiveType
                state.index = 0
                while (state.index < end) {
                    val index = state.index
                    val first = chars[index]
                    state.first = first
                    val second = chars[index + 1]
                    state.second = second
                    // Two identical chars are not looked up in the table; each is just reduced by
                    // shift.
                    if (first == second) {
                        result[index] = (first.code - shift).toChar()
                        result[index + 1] = (second.code - shift).toChar()
                    } else {
                        // This call returns the first char's column and fills the row and column
                        // fields of state that the branches below read.
                        val column = unwrapping {
                            cachedMethod(446616814) {
                                (DynamicClasses.load(200, '\u0201', 30) as Class<*>).getMethod(
                                    "", objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                )
                            }.invoke(null, state, state, w, state, state, w, state, state, w, state, state, w, state) as Int
                        }
                        val secondColumn = state.secondColumn
                        // When both chars share a column, a reflective call gives the first
                        // position. The second is computed directly from its row and column.
                        if (column == secondColumn) {
                            val position = unwrapping {
                                cachedMethod(132651881) {
                                    (DynamicClasses.load(1917, '\u0000', 45) as Class<*>).getMethod(
                                        decodeEncoderName(-1, 0, 2), objectType, objectType, intType, intType,
                                        objectType, objectType, intType, intType, objectType, intType, objectType,
                                    )
                                }.invoke(null, state, state, w, w, state, state, w, w, state, w, state) as Int
                            }
                            val secondPosition = state.secondRow * w + state.secondColumn
                            val current = state.index
                            result[current] = table!![position]
                            result[current + 1] = table[secondPosition]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When both chars share a row, each moves one column left, wrapping
                            // around. With w = 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + w - 1) % w
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + w - 1) % w
                                val movedSecondColumn = state.secondColumn
                                val current = state.index
                                result[current] = table!![firstRow * w + firstColumn]
                                result[current + 1] = table[secondRow * w + movedSecondColumn]
                            } else {
                                val secondPosition = secondRow * w + state.firstColumn
                                val current = state.index
                                result[current] = table!![firstRow * w + secondColumn]
                                result[current + 1] = table[secondPosition]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // A final xor with 0x359a applies to every output char, including the shifted odd last
            // char.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            return String(result)
        }

        // Decodes an obfuscated string from a slice of the mask table.
        private fun decodeMasked(data: String?, reverse: Boolean, layout: IntArray): String {
            // layout holds start, length, subtract and rotation, in that order. data, when
            // present, becomes one flag byte per output char.
            val flags = data?.toByteArray(charset(""))
            val state = IndexState()
            val start = layout[0]
            val length = layout[1]
            val subtract = layout[2]
            val rotation = layout[3]
            var table = maskTable
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    val encoded = table[i]
                    decoded[i] = unwrapping {
                        cachedMethod(-1987163650) {
                            (DynamicClasses.load(517, '\uCB3B', 56) as Class<*>)
                                .getMethod(decodeEncoderName(-1, 0, 0x10), Int::class.javaPrimitiveType)
                        }.invoke(null, encoded.code) as Char
                    }
                }
                table = decoded
            }
            var result = CharArray(length)
            // The output starts as a length-long slice of the decoded table, beginning at start.
            System.arraycopy(table, start, result, 0, length)
            if (flags != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val index = state.index
                    val current = result[index]
                    // A flag byte of 1 selects one reflective combine method and any other value
                    // selects the other. Both receive the current char and the previously decoded
                    // one, so each char depends on the one before.
                    if (flags[index].toInt() == 1) {
                        decoded[index] = unwrapping {
                            cachedMethod(231230279) {
                                (DynamicClasses.load(0, '\u2A9B', 32) as Class<*>)
                                    .getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            }.invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        decoded[index] = unwrapping {
                            cachedMethod(655644158) {
                                (DynamicClasses.load(482, '\u15C8', 35) as Class<*>)
                                    .getMethod(decodeEncoderName(-1, 0, 0x13), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            }.invoke(null, current.code, previous.code) as Char
                        }
                    }
                    previous = decoded[state.index]
                    unwrapping {
                        cachedMethod(1933805122) {
                            (DynamicClasses.load(2154, '\u0000', 40) as Class<*>)
                                .getMethod(decodeEncoderName(-1, 0, 0x16), Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                }
                result = decoded
            }
            // The same left rotation as decodeShifted. Example: length 6, rotation 2 gives split
            // 4, so copy[2..6) fills positions 0..3 and copy[0..2) fills 4..5.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    state.index++
                }
                result = reversed
            }
            // The subtraction comes last, after the rotation and reversal, and applies to every
            // char.
            if (subtract > 0) {
                state.index = 0
                while (state.index < length) {
                    result[state.index] = (result[state.index].code - subtract).toChar()
                    state.index++
                }
            }
            return String(result)
        }

        // Builds a reflective method name from the encoder name table.
        private fun decodeEncoderName(start: Int, size: Short, seed: Short): String {
            // The length is 1 - size*4, so size 0 gives a single byte of seed+98 and never reads
            // the table. Each further byte subtracts the next table byte, with reading starting at
            // start+5.
            var index = start + 4
            val length = 1 - size * 4
            val source = encoderNameBytes
            var value = seed + 98
            val result = ByteArray(length)
            val last = length - 1
            var count = 0
            // With no table, the start value becomes index - last. The table is read only when
            // more than one byte is needed.
            if (source == null) {
                value = index + -last
            }
            while (true) {
                result[count] = value.toByte()
                if (count == last) return String(result, Charsets.ISO_8859_1)
                count++
                index++
                value += -source!![index]
            }
        }
    }
}
