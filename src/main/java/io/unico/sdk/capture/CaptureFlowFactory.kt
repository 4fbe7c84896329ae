/*
 * Builds a capture session by taking an ApiConfig, ConfigurationProvider, ImageStorage and
 * AnalyticsTracker from ServiceLocator and wrapping them in use cases and an API client, or throws
 * CaptureException naming the first one that is missing. createCaptureAction returns a
 * CaptureAction; running it registers a provider that stores the chosen liveness type and document
 * side on the factory and then builds the session through dispatch. The companion object holds
 * static state shared by every instance: counters kept modulo 128, and the keys, flags and tables
 * that decode, decodeShifted and decodeName read to produce strings at run time. Reflective
 * methods are looked up only when ClassResolver.methodCache has no entry under their integer key,
 * and the result is then stored there. The companion init must call initNameBytes and initKeys
 * before its first decode, because decode reads the alphabet, key and flags those two methods set.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.LocationManager
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import java.util.Locale

/**
 * Holds the liveness type and document side for one capture flow and turns them, together with the
 * registered dependencies, into a CaptureSession; the context is used both for the API client and
 * for looking up the location system service.
 */
internal class CaptureFlowFactory(
    private val context: Context,
) {

    /**
     * Starts as the context-based default and is replaced by setLivenessType when the registered
     * provider runs; buildSession reads it when it creates the LivenessRepository.
     */
    private var livenessType: LivenessType = DefaultLivenessType(context)
    /**
     * Starts as the default side and is replaced by setDocumentSide when the registered provider
     * runs.
     */
    private var documentSide: DocumentSide = DefaultDocumentSide()

    /** Resolves the registered dependencies and builds the configured capture session. */
    private fun buildSession(): CaptureSession {
        // withParameters on this object produces the returned session once every dependency has
        // been resolved.
        val session = CaptureSession
        ApiClientFactory()
        val context = this.context
        // getOrNull yields null for a type that has not been registered. The nested checks go in
        // the order ApiConfig, ConfigurationProvider, ImageStorage, AnalyticsTracker, and each
        // missing one leads to the throw at the end of its block, so only the first missing
        // dependency is reported.
        val apiConfig = ServiceLocator.getOrNull(ApiConfig::class)
        if (apiConfig != null) {
            // The client is built from the caller's context, the registered configuration and an
            // interceptor that uses the default request options.
            val apiClient = ApiClientFactory.create(
                context,
                apiConfig as ApiConfig,
                RequestInterceptor(RequestOptions.Default()),
            )
            // Uses whatever livenessType holds at this moment, so a custom type only takes effect
            // if setLivenessType ran before this call, as the registered provider ensures.
            val livenessUseCase = LivenessUseCase(LivenessRepository(livenessType))
            val serviceName = arrayOfNulls<Any>(1)
            // decode writes the system service name into serviceName[0]. TextUtils.indexOf finds
            // nothing in an empty string and returns -1, so the offset works out to 126 - (-1) =
            // 127.
            decode(null, null, 126 - TextUtils.indexOf("", '0', 0), "", serviceName)
            // The service returned for the decoded name is cast to LocationManager, so a different
            // service type would fail here with ClassCastException.
            val locationManager =
                this.context.getSystemService((serviceName[0] as String).intern()) as LocationManager
            // The Geocoder follows the device's default locale, so any addresses produced through
            // LocationDataSource are localised to it.
            val geocoder = Geocoder(this.context, Locale.getDefault())
            val locationUseCase =
                LocationUseCase(LocationRepository(LocationDataSource(locationManager, geocoder)))
            val configurationProvider = ServiceLocator.getOrNull(ConfigurationProvider::class)
            if (configurationProvider != null) {
                val configurationUseCase =
                    ConfigurationUseCase(configurationProvider as ConfigurationProvider)
                val imageStorage = ServiceLocator.getOrNull(ImageStorage::class)
                if (imageStorage != null) {
                    val imageUseCase = ImageUseCase(ImageRepository(imageStorage as ImageStorage))
                    // A fresh ErrorMapper is created for each session; nothing is shared between
                    // builds.
                    val errorMapper = ErrorMapper()
                    val analyticsTracker = ServiceLocator.getOrNull(AnalyticsTracker::class)
                    if (analyticsTracker != null) {
                        val analyticsUseCase = AnalyticsUseCase(analyticsTracker as AnalyticsTracker)
                        // Reached only when all four registered dependencies were found; every use
                        // case built above goes into one CaptureParameters.
                        return session.withParameters(
                            CaptureParameters(
                                configurationUseCase = configurationUseCase,
                                livenessUseCase = livenessUseCase,
                                locationUseCase = locationUseCase,
                                apiClient = apiClient,
                                errorMapper = errorMapper,
                                imageUseCase = imageUseCase,
                                analyticsUseCase = analyticsUseCase,
                            ),
                        )
                    }
                    // The error message is the simple class name followed by a decoded suffix; if
                    // simpleName is null, Kotlin's nullable string concatenation writes "null" in
                    // its place.
                    val name = AnalyticsTracker::class.simpleName
                    val suffix = arrayOfNulls<Any>(1)
                    // Color.alpha(0) is 0, so the offset passed to decode is 127, the same value
                    // the ApiConfig branch produces with Color.red(0).
                    decode(null, null, 127 - Color.alpha(0), "", suffix)
                    throw CaptureException(name + (suffix[0] as String).intern())
                }
                val name = ImageStorage::class.simpleName
                val suffix = arrayOfNulls<Any>(1)
                decode(null, null, 127 - (android.os.Process.myPid() shr 22), "", suffix)
                throw CaptureException(name + (suffix[0] as String).intern())
            }
            val name = ConfigurationProvider::class.simpleName
            // Only the sign of the timeout matters: it becomes -1, 0 or 1, and that number is
            // subtracted from 128 to form the decode offset.
            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val suffix = arrayOfNulls<Any>(1)
            decode(
                null,
                null,
                128 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                "",
                suffix,
            )
            throw CaptureException(name + (suffix[0] as String).intern())
        }
        val name = ApiConfig::class.simpleName
        val suffix = arrayOfNulls<Any>(1)
        // Color.red(0) is 0, so the offset is 127.
        decode(null, null, Color.red(0) + 127, "", suffix)
        throw CaptureException(name + (suffix[0] as String).intern())
    }

    /**
     * Nothing is registered when this returns; registration happens only when the returned
     * CaptureAction is run. Each branch below builds the same lambda around registerFlow with this
     * factory and the given settings.
     */
    fun createCaptureAction(
        livenessType: LivenessType,
        documentSide: DocumentSide,
    ): CaptureAction {
        // Advances the shared counter modulo 128; its parity selects the branch below.
        val step = callParity + 75
        callStep = step % 128
        val action: CaptureAction
        if (step % 2 != 0) {
            action = CaptureAction { registerFlow(this, livenessType, documentSide) }
            32 / 0
        } else {
            action = CaptureAction { registerFlow(this, livenessType, documentSide) }
        }
        return action
    }

    /**
     * All state here is static and shared across every CaptureFlowFactory instance, so the
     * counters change with each call on any instance.
     */
    companion object {
        /**
         * Byte source that decodeName reads when it builds reflective method names; it is set in
         * initNameBytes.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var shiftKey = 0
        /**
         * Flags and key read by decode; they are set only in initKeys, and with those values
         * decode takes its byte-input path.
         */
        private var useByteInput = false
        private var tableOffsetKey = 0
        /**
         * Character table that decode maps and indexes into; decode remaps a local copy, so this
         * array itself is never changed.
         */
        private var alphabet: CharArray? = null
        private var useCharInput = false
        /**
         * Counters that the decode helpers and the factory methods advance on each call, always
         * kept in 0..127 by taking the result modulo 128.
         */
        private var decodeStep = 0
        private var decodeParity = 0
        private var callStep = 0
        private var callParity = 0

        /**
         * Set exactly once, in the init block below, from the result of decode.
         */
        @JvmField
        var label: String

        init {
            // Name bytes and keys must be in place before the decode call below, because decode
            // and decodeName read them.
            initNameBytes()
            decodeStep = 0
            decodeParity = 1
            callStep = 0
            callParity = 1
            initKeys()
            val out = arrayOfNulls<Any>(1)
            // The decoded result is interned and kept in label.
            decode(null, null, (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 127, "", out)
            label = (out[0] as String).intern()
            val step = callParity + 101
            callStep = step % 128
            if (step % 2 != 0) {
                42 / 0
            }
        }

        /** Registers a provider that applies the given settings and builds the session. */
        private fun registerFlow(
            factory: CaptureFlowFactory,
            livenessType: LivenessType,
            documentSide: DocumentSide,
        ) {
            // The provider set the factory's fields first, so the session is built with the
            // requested liveness type. The built session is discarded and the factory itself is
            // returned, which means a missing dependency makes resolving the provider throw
            // CaptureException.
            ServiceLocator.register(CaptureFlowFactory::class) {
                setLivenessType(factory, livenessType)
                setDocumentSide(factory, documentSide)
                dispatch(
                    arrayOf(factory),
                    -1061522654,
                    1061522654,
                    System.currentTimeMillis().toInt(),
                ) as CaptureSession
                factory
            }
            val step = callParity + 47
            callStep = step % 128
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, mask: Int, timestamp: Int): Any {
            val factory = args[0] as CaptureFlowFactory
            val step = callParity + 13
            callStep = step % 128
            val session = factory.buildSession()
            val next = callParity + 109
            callStep = next % 128
            return session
        }

        @JvmStatic
        fun createSession(factory: CaptureFlowFactory): CaptureSession =
            dispatch(
                arrayOf(factory),
                -1061522654,
                1061522654,
                System.currentTimeMillis().toInt(),
            ) as CaptureSession

        @JvmStatic
        fun setLivenessType(factory: CaptureFlowFactory, livenessType: LivenessType) {
            val step = callStep + 57
            callParity = step % 128
            val parity = callParity
            factory.livenessType = livenessType
            val next = parity + 81
            callStep = next % 128
        }

        @JvmStatic
        fun setDocumentSide(factory: CaptureFlowFactory, documentSide: DocumentSide) {
            val step = callStep + 87
            callParity = step % 128
            val parity = callParity
            factory.documentSide = documentSide
            val next = parity + 65
            callStep = next % 128
            if (next % 2 == 0) {
                return
            }
            86 / 0
        }

        /** Decodes a rotated and optionally reversed string constant into [out]. */
        private fun decodeShifted(
            offset: Int,
            encoded: String?,
            reverse: Boolean,
            rotation: Int,
            length: Int,
            out: Array<Any?>,
        ) {
            // A null encoded value leaves source null, which is only reached through the source!!
            // below when length is greater than zero.
            var step = decodeStep
            val first = step + 21
            decodeParity = first % 128
            val source: CharArray?
            if (encoded != null) {
                step += 99
                decodeParity = step % 128
                if (step % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                source = encoded.toCharArray()
            } else {
                source = null
            }
            // state carries index, current char and shift; the reflectively invoked method
            // receives it, and the loops depend on that method to move state.index forward.
            val state = ShiftState()
            // Output has exactly length chars, so encoded must hold at least length chars or
            // indexing source throws.
            var result = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    // Rotates left by rotation places: for length 5 and rotation 2, "abcde"
                    // becomes "cdeab", because copy[2..4] goes to the front and copy[0..1] to the
                    // end. Rotation must not exceed length or the arraycopy calls go out of
                    // bounds.
                    if (rotation > 0) {
                        state.shift = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val shift = state.shift
                        System.arraycopy(copy, 0, result, length - shift, shift)
                        val nextShift = state.shift
                        System.arraycopy(copy, nextShift, result, 0, length - nextShift)
                        val rotateTick = decodeParity + 93
                        decodeStep = rotateTick % 128
                    }
                    // Writes the chars in reverse order, so reversed[0] takes result[length - 1],
                    // with the index moved forward by the reflective call after each step.
                    if (reverse) {
                        val reverseTick = decodeParity + 27
                        decodeStep = reverseTick % 128
                        val reversed: CharArray
                        if (reverseTick % 2 != 0) {
                            reversed = CharArray(length)
                            state.index = 1
                        } else {
                            reversed = CharArray(length)
                            state.index = 0
                        }
                        while (true) {
                            val position = state.index
                            if (position >= length) {
                                result = reversed
                                break
                            }
                            val loopTick = decodeParity + 107
                            decodeStep = loopTick % 128
                            reversed[position] = result[length - position - 1]
                            try {
                                val args = arrayOf<Any?>(state, state)
                                val cache = ClassResolver.methodCache
                                // The method is looked up once and then taken from the shared
                                // cache under this key.
                                var method = cache[2129394492]
                                if (method == null) {
                                    method = (
                                        ClassResolver.resolve(
                                            3225 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                            36 - Drawable.resolveOpacity(0, 0),
                                            ((ViewConfiguration.getTouchSlop() shr 8) + 28787).toChar(),
                                        ) as Class<*>
                                        ).getMethod("", Any::class.java, Any::class.java)
                                    cache[2129394492] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                // Rethrows the underlying cause rather than the reflection
                                // wrapper, so callers see the exception the invoked method
                                // actually raised.
                                throw e.cause ?: e
                            }
                        }
                    }
                    out[0] = String(result)
                    return
                }
                state.current = source!![index]
                // Each source char is first moved by offset, then passed with shiftKey to the
                // reflective Int, Int to Char method, whose result replaces it.
                val c = (offset + state.current.code).toChar()
                result[index] = c
                val shift = shiftKey
                val cache = ClassResolver.methodCache
                val value = try {
                    val args = arrayOf<Any?>(c.code, shift)
                    var method = cache[1734737886]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ClassResolver.resolve(
                            1358 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                            51 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (android.os.Process.myTid() shr 22).toChar(),
                        ) as Class<*>
                        // decodeName gets seed -1, count 0 and the size of nameBytes as its base,
                        // which fixes the name to a single byte.
                        val seed: Byte = -1
                        val count = nameBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, (seed + 1).toByte().toShort(), count.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[1734737886] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Overwrites the offset char with the value the reflective call returned.
                result[index] = value
                // Index advance for the main loop: state.index is not incremented locally, so the
                // loop ends only when this call moves it up to length.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = cache[2129394492]
                    if (method == null) {
                        method = (
                            ClassResolver.resolve(
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 3225,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 36,
                                (Color.rgb(0, 0, 0) + 16806003).toChar(),
                            ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /** Decodes a string constant through the alphabet table into [out]. */
        private fun decode(
            chars: String?,
            codes: IntArray?,
            offset: Int,
            encoded: String?,
            out: Array<Any?>,
        ) {
            var source: Any? = encoded
            var step = decodeStep
            val first = step + 117
            decodeParity = first % 128
            if (encoded != null) {
                step += 109
                decodeParity = step % 128
                if (step % 2 == 0) {
                    source = (encoded as java.lang.String).getBytes("")
                    21 / 0
                } else {
                    source = (encoded as java.lang.String).getBytes("")
                }
            }
            // bytes stays null when encoded was null, and the byte path then fails at bytes!!.
            val bytes = source as ByteArray?
            val charInput = chars?.toCharArray()
            val state = DecodeState()
            // When the alphabet is non-null, each of its chars is passed through a reflective Int
            // to Char method into a new array, and decoding indexes that mapped copy.
            var table = alphabet
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val mapTick = decodeParity + 17
                    decodeStep = mapTick % 128
                    if (mapTick % 2 != 0) {
                        val c = table[index]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[-813560874]
                            if (method == null) {
                                val type = ClassResolver.resolve(
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2233,
                                    28 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    ExpandableListView.getPackedPositionType(0L).toChar(),
                                ) as Class<*>
                                val seed: Byte = -1
                                val next = (seed + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed, next.toShort(), next.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-813560874] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = value
                    } else {
                        val c = table[index]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[-813560874]
                            if (method == null) {
                                val type = ClassResolver.resolve(
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2233,
                                    ExpandableListView.getPackedPositionChild(0L) + 29,
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                ) as Class<*>
                                val seed: Byte = -1
                                val next = (seed + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed, next.toShort(), next.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-813560874] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = value
                    }
                }
                val doneTick = decodeStep + 3
                decodeParity = doneTick % 128
                table = mapped
            }
            // The key is obtained once per decode call from tableOffsetKey through a reflective
            // Int to Int method and is subtracted from every output char.
            val offsetKey = tableOffsetKey
            val key = try {
                val args = arrayOf<Any?>(offsetKey)
                val cache = ClassResolver.methodCache
                var method = cache[45616011]
                if (method == null) {
                    val type = ClassResolver.resolve(
                        View.MeasureSpec.getSize(0) + 1477,
                        33 - TextUtils.indexOf("", '0'),
                        (63797 - View.MeasureSpec.getSize(0)).toChar(),
                    ) as Class<*>
                    val seed: Byte = -1
                    val next = (seed + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed, next.toShort(), (next + 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[45616011] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Byte path: output is built from the end of the input, so result[0] comes from the
            // last byte. For three bytes, index 0 reads bytes[2], and each char is table[byte +
            // offset] minus key.
            if (useByteInput) {
                val byteTick = decodeParity + 19
                decodeStep = byteTick % 128
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        val text = String(result)
                        val endTick = decodeParity + 103
                        decodeStep = endTick % 128
                        if (endTick % 2 == 0) {
                            out[0] = text
                            return
                        }
                        throw NullPointerException()
                    }
                    // Decrementing the local copy turns the expression below into length - 1 -
                    // index, giving the last-to-first order.
                    length--
                    result[index] = (table!![bytes[length - index] + offset].code - key).toChar()
                    // As in decodeShifted, the loop advances only through this reflective call on
                    // state.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ClassResolver.methodCache
                        var method = cache[1223217429]
                        if (method == null) {
                            val type = ClassResolver.resolve(
                                2261 - View.getDefaultSize(0, 0),
                                TextUtils.lastIndexOf("", '0', 0) + 40,
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            ) as Class<*>
                            val seed: Byte = -1
                            val next = (seed + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, next.toShort(), (next + 2).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Code-array path, used only when useCharInput is false: codes are read last to first
            // and offset is subtracted rather than added before the table lookup, and the index is
            // advanced locally.
            if (!useCharInput) {
                state.length = codes!!.size
                val result = CharArray(state.length)
                var index = 0
                while (true) {
                    state.index = index
                    index = state.index
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    length--
                    result[index] = (table!![codes[length - index] - offset].code - key).toChar()
                    index++
                }
                out[0] = String(result)
                return
            }
            // Char path: same last-to-first order as the code path, but the input chars come from
            // chars, and the reflective call advances the index.
            val charTick = decodeParity + 33
            decodeStep = charTick % 128
            state.length = charInput!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                val loopTick = decodeParity + 71
                decodeStep = loopTick % 128
                length--
                result[index] = (table!![charInput[length - index].code - offset].code - key).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ClassResolver.methodCache
                    var method = cache[1223217429]
                    if (method == null) {
                        val type = ClassResolver.resolve(
                            2261 - Color.green(0),
                            AndroidCharacter.getMirror('0').code - 9,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        ) as Class<*>
                        val seed: Byte = -1
                        val next = (seed + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, next.toShort(), (next + 2).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Fixes the keys and flags that decode and decodeShifted read; it must run before either
         * is called.
         */
        private fun initKeys() {
            shiftKey = -1693364071
            useCharInput = true
            useByteInput = true
            alphabet = charArrayOf()
            tableOffsetKey = 1717532189
        }

        /** Builds a reflective method name from [nameBytes] into [out]. */
        private fun decodeName(seed: Byte, count: Short, base: Int, out: Array<Any?>) {
            var position = seed + 4
            val source = nameBytes
            val length = 1 - count * 2
            var value = base * 2 + 114
            val result = ByteArray(length)
            var index: Int
            // With no name bytes, the starting value is replaced by position minus value; any name
            // longer than one byte then fails at source!!.
            if (source == null) {
                value = position + -value
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                index++
                position++
                if (index == length) {
                    // The String(bytes, hibyte) constructor sets the high byte of every char to 0,
                    // so each byte becomes one char.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += -source!![position]
            }
        }

        /**
         * Sets the byte source read by decodeName and its seed; the companion init calls it first.
         */
        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 85
        }
    }
}
