/*
 * Holds the liveness SDK's runtime settings: server address and token, attempt limits, UI
 * customization, logging, upload settings, and camera and recording options. Most read-only camera
 * and recording properties fall back to fields of the ABFlags held in abFlags, which only
 * updateABFlags replaces. That method also pushes attempt counts, log level, podium rules and the
 * semi-planar choice into their own holders, then writes a copy of the flags into ConfigStorage.
 * Validation failures and storage keys use text built at runtime by the private companion
 * decoders, which resolve helper methods by reflection and cache them in ReflectionCache under
 * integer ids. baseURL has to be assigned before permanentAccessToken.
 */
package io.unico.liveness.sdk.customization

import android.graphics.Color
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonParser
import common.PodiumRulesRegistry
import io.unico.internal.ConfigStorage
import io.unico.internal.LogLevel
import io.unico.internal.LookupState
import io.unico.internal.PodiumRulesMapper
import io.unico.internal.ReflectionCache
import io.unico.internal.SdkLogger
import io.unico.internal.ShiftState
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAttemptsSettings
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.logging.OzLogging
import io.unico.liveness.sdk.network.OzConnection
import java.lang.reflect.Method
import java.util.Locale

/**
 * The constructor is internal, so only code in the same module can create an instance; the
 * defaults let it be built without arguments.
 */
class OzConfig internal constructor(
    private val storage: ConfigStorage = ConfigStorage,
    private val logger: SdkLogger = SdkLogger.instance
) {

    /**
     * Read by the permanentAccessToken setter, so it has to be assigned first.
     */
    public var baseURL: String? = null

    public var permanentAccessToken: String? = null
        set(token) {
            // The URL is captured into a local before use, so the connection below is built from
            // the same value that passed the null check.
            val baseUrl: String? = this.baseURL
            if (baseUrl == null) {
                val message: Array<Any?> = arrayOfNulls(1)
                // Builds the exception text into message[0]; the shift, offset and length
                // arguments are computed from platform calls at the moment of the call.
                rotateDecode(
                        false,
                        5 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                        "",
                        TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 97,
                        17 - ((Process.getThreadPriority(0) + 20) shr 6),
                        message
                )
                throw OzException((message[0] as String).intern())
            }
            // A null token only clears the stored value and does not touch the current API
            // connection. A non-null token installs a new connection before the field is written,
            // so if building the connection throws, the old token stays.
            if (token != null) {
                OzLivenessSDK.setApiConnection(OzConnection.fromServiceToken(baseUrl, token))
            }
            field = token
        }

    /**
     * Replaced by updateABFlags whenever the incoming flags carry an attemptsCount.
     */
    public var attemptSettings: OzAttemptsSettings? = null

    public var customization: UICustomization = UICustomization()

    public var logging: OzLogging = OzLogging()
        set(ozLogging) {
            // The logging settings are applied to SdkLogger before the field changes, so reading
            // the property afterwards reflects what is already in effect.
            SdkLogger.applyLogging(ozLogging)
            field = ozLogging
        }

    public var uploadMediaSettings: OzUploadMediaSettings = OzUploadMediaSettings(2, 0L)

    /**
     * Only updateABFlags assigns this. Until then, every derived property below returns its
     * built-in default.
     */
    internal var abFlags: ABFlags = ABFlags()
        private set

    public var livenessErrorCallback: ErrorHandler? = null

    public var allowDebugVisualization: Boolean = false

    public var faceAlignmentTimeout: Long? = null

    /**
     * Holds only a value accepted by the selfieLength setter. No setter path resets it to null, so
     * once set it always takes priority.
     */
    private var selfieLengthValue: Int? = null

    /**
     * Used only when neither an explicit value nor abFlags.shortActionDuration is present. For
     * example, with license 1500 and no other values, the getter returns 1500.
     */
    internal var selfieLengthFromLicense: Int? = null

    // An explicit value wins over the AB flags, then the license value, then the default.
    public var selfieLength: Int
        get() = selfieLengthValue ?: abFlags.shortActionDuration ?: selfieLengthFromLicense ?: 700
        set(value) {
            // The range is inclusive. 500 and 5000 are stored, while 499 or 5001 fall through to
            // the exception below and leave the previous value unchanged.
            if (value in 500..5000) {
                selfieLengthValue = value
                return
            }
            val message: Array<Any?> = arrayOfNulls(1)
            rotateDecode(
                    false,
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 12,
                    "",
                    89 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                    45 - KeyEvent.normalizeMetaState(0),
                    message
            )
            // The message text comes from rotateDecode into message[0]; interning returns the
            // canonical instance of that string.
            throw IllegalArgumentException((message[0] as String).intern())
        }

    public var locale: Locale? = null

    public var localizationCode: OzLocalizationCode? = null
        set(code) {
            // Assigning a code overwrites any locale set directly, and a null code clears locale
            // as well.
            this.locale = code?.locale
            field = code
        }

    /**
     * Has no initializer here; the init block assigns it. updateABFlags can later override it when
     * the flags carry optimizeSemiPlanar.
     */
    public var optimizeSemiPlanar: Boolean

    public var useMainCamera: Boolean = false

    init {
        val sdkInt: Int = Build.VERSION.SDK_INT
        var optimize: Boolean = true
        // The optimization starts enabled only on API 33 and below. For example, API 34 gives
        // false, and API 30 on a model not in the list gives true.
        if (sdkInt < 33 || sdkInt == 33) {
            // listed device models turn the optimization off
            val models: Array<String?> = arrayOfNulls(2)
            val first: Array<Any?> = arrayOfNulls(1)
            rotateDecode(
                    true,
                    3 - (ViewConfiguration.getScrollBarSize() shr 8),
                    "",
                    91 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
                    Color.alpha(0) + 8,
                    first
            )
            // The first model name comes from rotateDecode with reverse set to true, so its
            // characters are reversed after decoding.
            models[0] = (first[0] as String).intern()
            val second: Array<Any?> = arrayOfNulls(1)
            // The second model name comes from the table decoder instead of the rotating one.
            tableDecode(null, Color.argb(0, 0, 0, 0) + 127, null, "", second)
            models[1] = (second[0] as String).intern()
            // Build.MODEL has to equal one of the two decoded names exactly, because the array
            // check uses equality.
            if (models.contains(Build.MODEL)) {
                optimize = false
            }
        } else {
            optimize = false
        }
        optimizeSemiPlanar = optimize
    }

    /**
     * Reads the stored JSON text from ConfigStorage through dispatch under a decoded key, parses
     * it as an object and returns the JSON form of the member named key. A string member therefore
     * comes back with its quotes, a missing member gives null, and stored text that is not a JSON
     * object makes the parse or cast throw.
     */
    internal fun getABConfigForKey(key: String): String? {
        val storageKey: Array<Any?> = arrayOfNulls(1)
        rotateDecode(
                true,
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1,
                "",
                TypedValue.complexToFloat(0).compareTo(0.0f) + 92,
                44 - AudioTrack.getMinVolume().compareTo(0.0f),
                storageKey
        )
        // The first constructor argument is the decoded key, interned. The two integers and the
        // truncated current time are passed through to dispatch as they are.
        val stored: String = ConfigStorage.dispatch(
                arrayOf<Any?>((storageKey[0] as String).intern()),
                -36414369,
                36414369,
                System.currentTimeMillis().toInt()
        ) as String
        val element = JsonParser.parseString(stored).asJsonObject.get(key)
        return element?.toString()
    }

    /**
     * Defaults to 10000000 when the flags have no record settings or no bitrate.
     */
    public val bitrate: Int
        get() = abFlags.recordSettings?.bitrate ?: 10000000

    // Always reported with the longer side as width.
    public val resolution: Size?
        get() {
            // Returns null when there are no record settings or no resolution in them.
            val recorded = abFlags.recordSettings?.resolution ?: return null
            // Swaps the sides unless width is already larger. For example, 720x1280 becomes
            // 1280x720, and a square size keeps the same values.
            return if (recorded.width > recorded.height) {
                Size(recorded.width, recorded.height)
            } else {
                Size(recorded.height, recorded.width)
            }
        }

    /**
     * An absent list reads as empty, so callers can iterate without checking for null.
     */
    internal val encodersBanned: List<String>
        get() = abFlags.encodersBanned ?: emptyList()

    /**
     * swapUV, disallowMultipleOutputs and renderScriptEnabled default to true when the flag is
     * absent; the other boolean flags here default to false.
     */
    public val swapUV: Boolean
        get() = abFlags.cameraConfiguration?.swapUV ?: true

    public val orientation: Int?
        get() = abFlags.cameraConfiguration?.orientation

    public val previewRotation: Int?
        get() = abFlags.cameraConfiguration?.previewRotation

    public val nativeNV: Boolean
        get() = abFlags.cameraConfiguration?.nativeNV ?: false

    internal val cameraXEnabled: Boolean
        get() = abFlags.cameraXEnabled ?: false

    public val disallowMultipleOutputs: Boolean
        get() = abFlags.disallowMultipleOutputs ?: true

    internal val renderScriptEnabled: Boolean
        get() = abFlags.renderScriptEnabled ?: true

    public val sendBestShot: Boolean
        get() = abFlags.sendBestShot ?: false

    public val sendOnDeviceFrames: Boolean
        get() = abFlags.sendOnDeviceFrames ?: false

    public val saveFailedActionVideo: Boolean
        get() = abFlags.saveFailedActionVideo ?: false

    internal fun updateABFlags(flags: ABFlags?) {
        // A null argument leaves abFlags, the storage and all derived settings exactly as they
        // were.
        if (flags == null) {
            return
        }
        val attemptsCount = flags.attemptsCount
        if (attemptsCount != null) {
            // Replaces any attempt settings set earlier, including ones the caller assigned
            // directly, whenever attempt counts are present.
            attemptSettings = OzAttemptsSettings(attemptsCount.single, attemptsCount.common)
        }
        val logLevel: String? = flags.logLevel
        if (logLevel != null) {
            // A log level name that LogLevel does not recognise falls back to LogLevel.DEFAULT
            // instead of leaving the level unchanged.
            SdkLogger.setLevel(LogLevel.fromName(logLevel) ?: LogLevel.DEFAULT)
        }
        val podiumRules = flags.podiumRules
        if (podiumRules != null) {
            // The raw rules are mapped first, and the registry receives only the mapped form.
            PodiumRulesRegistry.update(PodiumRulesMapper.map(podiumRules))
        }
        val optimize: Boolean? = flags.optimizeSemiPlanar
        if (optimize != null) {
            // Overrides the device-based value from init only when the flags state it; otherwise
            // the init result stays.
            optimizeSemiPlanar = optimize
        }
        // The derived properties read from the new flags from here on, even before the storage
        // write below finishes.
        abFlags = flags
        val key: Array<Any?> = arrayOfNulls(1)
        // Decodes the key under which the flags are stored, reversed after decoding.
        rotateDecode(
                true,
                (Process.myTid() shr 22) + 1,
                "",
                92 - View.MeasureSpec.getMode(0),
                (ViewConfiguration.getLongPressTimeout() shr 16) + 44,
                key
        )
        // the stored copy leaves the eleventh property empty
        val pairs = arrayOf(
                Pair(
                        (key[0] as String).intern(),
                        flags.copy(
                                flags.component1(), flags.component2(), flags.component3(), flags.component4(),
                                flags.component5(), flags.component6(), flags.component7(), flags.component8(),
                                flags.component9(), flags.component10(), null, flags.component12(),
                                flags.component13(), flags.component14(), flags.component15()
                        )
                )
        )
        // Writes the key and the trimmed flags copy into ConfigStorage.
        ConfigStorage.putAll(pairs)
    }

    /**
     * Holds the state shared by the decoders: the name byte table and seed, the keys passed to the
     * reflective helpers, the input-mode switches and the lookup table.
     */
    private companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        /**
         * Passed as the second argument to the per-character transform in rotateDecode.
         */
        private var shiftKey: Int = 281096144
        /**
         * tableDecode checks useByteInput first, so while both switches are true the byte branch
         * runs and the char branch is skipped. The int-array branch runs only when both are false.
         */
        private var useCharInput: Boolean = true
        private var useByteInput: Boolean = true
        /**
         * Passed through a reflective helper to get the value subtracted from each looked-up
         * character in tableDecode.
         */
        private var tableKey: Int = -117652330
        /**
         * Starts as an empty array rather than null, so tableDecode always takes its per-character
         * conversion path.
         */
        private var table: CharArray? = charArrayOf()

        init {
            // Fills the name table and seed once, when the companion is first used.
            nameBytes = byteArrayOf()
            nameSeed = 245
        }

        // Decodes a string by offsetting each char, passing it through a runtime-resolved
        // transform, then rotating and optionally reversing the result.
        private fun rotateDecode(
                reverse: Boolean,
                shift: Int,
                input: String?,
                offset: Int,
                length: Int,
                out: Array<Any?>
        ) {
            val chars: CharArray? = input?.toCharArray()
            val state = ShiftState()
            // The output length comes from the length argument and not from the input, so the
            // input must have at least length characters for the indexing below.
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index: Int = state.index
                state.current = chars!![index]
                // Each character first gets offset added to its code, and the reflective transform
                // below then replaces it.
                result[index] = (offset + state.current.code).toChar()
                val transformed: Char = try {
                    // The method is looked up and resolved once per id and reused from
                    // ReflectionCache on later calls; the same id is shared with every other place
                    // that uses it.
                    var method = ReflectionCache.methodCache.get(-682669314)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                                2806 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                                ((KeyEvent.getMaxKeyCode() shr 16) + 48000).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 25
                        ) as Class<*>
                        val name: Array<Any?> = arrayOfNulls(1)
                        decodeName(55, 0, -1, name)
                        method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(-682669314, method)
                    }
                    (method as Method).invoke(null, result[index].code, shiftKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so rethrowing the
                    // cause shows the original exception to callers.
                    throw e.cause ?: e
                }
                result[index] = transformed
                try {
                    var method = ReflectionCache.methodCache.get(2117455044)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                                2423 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                                (1 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).toChar(),
                                34 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>
                        val name: Array<Any?> = arrayOfNulls(1)
                        decodeName(0, 0, -1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(2117455044, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift. For example, "abcde" with shift 2 becomes "cdeab". The shift
            // has to be no larger than length for the copies to stay in range.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reversal runs after rotation, so the two steps together give a different result than
            // either order swapped.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        var method = ReflectionCache.methodCache.get(2117455044)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                    2424 - View.MeasureSpec.getSize(0),
                                    View.resolveSizeAndState(0, 0, 0).toChar(),
                                    SystemClock.elapsedRealtime().compareTo(0L) + 33
                            ) as Class<*>
                            val name: Array<Any?> = arrayOfNulls(1)
                            decodeName(0, 0, -1, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(2117455044, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        // Decodes a string through a lookup table, reading the input from the end.
        private fun tableDecode(
                codes: IntArray?,
                offset: Int,
                chars: String?,
                bytes: String?,
                out: Array<Any?>
        ) {
            // The byte form of the input is used only in the byte branch, and the char form only
            // in the char branch.
            val byteInput: ByteArray? = bytes?.toByteArray(charset(""))
            val charInput: CharArray? = chars?.toCharArray()
            val state = LookupState()
            var lookup: CharArray? = table
            // Each table entry is converted through a reflective helper taking the char code,
            // giving the working lookup for this call without changing the stored table.
            if (lookup != null) {
                val length: Int = lookup.size
                val decoded = CharArray(length)
                var i = 0
                while (i < length) {
                    val c: Char = lookup[i]
                    val value: Char = try {
                        var method = ReflectionCache.methodCache.get(940898775)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                    1123 - SystemClock.elapsedRealtime().compareTo(0L),
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                    TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 40
                            ) as Class<*>
                            val name: Array<Any?> = arrayOfNulls(1)
                            decodeName(46, 0, -1, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(940898775, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                    i++
                }
                lookup = decoded
            }
            // The subtraction key is the tableKey field passed through another reflective helper,
            // resolved once per call.
            val key: Int = try {
                var method = ReflectionCache.methodCache.get(-1700943446)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 2038,
                            (43295 - TextUtils.getOffsetAfter("", 0)).toChar(),
                            SystemClock.elapsedRealtime().compareTo(0L) + 42
                    ) as Class<*>
                    val name: Array<Any?> = arrayOfNulls(1)
                    decodeName(45, 0, -1, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(-1700943446, method)
                }
                (method as Method).invoke(null, tableKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useByteInput) {
                state.length = byteInput!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Input is read from the end, so output position i uses input position
                    // length-1-i. In this branch the offset is added to each byte to form the
                    // lookup index.
                    result[state.index] = lookup!![byteInput[state.length - 1 - state.index] + offset] - key
                    try {
                        var method = ReflectionCache.methodCache.get(2141684350)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                    2038 - Color.alpha(0),
                                    (43295 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar(),
                                    View.combineMeasuredStates(0, 0) + 43
                            ) as Class<*>
                            val name: Array<Any?> = arrayOfNulls(1)
                            decodeName((nameSeed and 0x38).toByte(), 0, -1, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(2141684350, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            if (useCharInput) {
                state.length = charInput!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // The char branch subtracts the offset instead of adding it. For example, a
                    // code of 130 with offset 127 reads lookup[3], minus the key.
                    result[state.index] = lookup!![charInput[state.length - 1 - state.index].code - offset] - key
                    try {
                        var method = ReflectionCache.methodCache.get(2141684350)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                    2038 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 43294).toChar(),
                                    43 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val name: Array<Any?> = arrayOfNulls(1)
                            decodeName((nameSeed and 0x38).toByte(), 0, -1, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(2141684350, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            state.length = codes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                // Only this branch increments the index itself and makes no reflective call per
                // character.
                result[state.index] = lookup!![codes[state.length - 1 - state.index] - offset] - key
                state.index++
            }
            out[0] = String(result)
        }

        // Builds a method name from the running sums of the name byte table.
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeName(first: Byte, count: Short, start: Short, out: Array<Any?>) {
            val bytes: ByteArray? = nameBytes
            // The first output byte is first+67. count sets the length as count*3+1, so a count of
            // 0 gives a one-byte name and never reads the table.
            var value: Int = first + 67
            val length: Int = count * 3 + 1
            var position: Int = start + 4
            val result = ByteArray(length)
            if (bytes == null) {
                // Without a table, the starting value also grows by the name length.
                value += length
            }
            var i = 0
            while (true) {
                val next: Int = i + 1
                result[i] = value.toByte()
                // position is incremented before it is read, so the first table byte used is at
                // start+5.
                position++
                if (next == length) {
                    // The deprecated String(bytes, hibyte) constructor maps each byte to a char
                    // with a zero high byte, which is why the deprecation warning is suppressed.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // Each later byte is the running sum of the earlier value and the next table byte,
                // truncated to eight bits when stored.
                value += bytes!![position]
                i = next
            }
        }
    }
}
