/*
 * Loads, verifies and holds the licence of the liveness SDK, and answers mode and feature
 * questions from it. loadLicense tries every LicenseSource through loadPayload, which reads a raw
 * resource or a file, parses a signed JSON wrapper with Gson, Base64-decodes its payload,
 * deserialises it, and passes it to reader.validate and nativeLib.verifyQuality. The first source
 * that succeeds becomes licensePayload and, when it declares an online licence, yields an online
 * client. Most feature getters begin with checkLicense, which throws LicenseException while no
 * payload is held, so loadLicense has to succeed before they are read. Message text is built at
 * run time by the companion's decodeString and decodeChars, each writing into a one-element array,
 * while checkState, isLicensed and launchRequest route through dispatch; the companion's counters
 * and tables are shared by every instance.
 */
package io.unico.internal

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload
import java.io.File
import java.io.FileNotFoundException
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Collaborators named after objects default to those objects, while reader, configHolder and
 * clientFactory default to fresh instances. The base ECDSA256 receives scope, config, today,
 * KeyValueStore, a new TokenFactory, nativeLib and SdkLogger.instance, so tests can swap any of
 * these through the constructor.
 */
internal class LicenseChecker(
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val today: TodayProvider = TodayProvider,
    private val clickable: LinkSource = LinkSource,
    private val wrapper: FrontHelper = FrontHelper,
    private val nativeLib: NativeLibWrapper = NativeLibWrapper,
    private val callback: CaptureCallback = CaptureCallback,
    private val reader: LicenseReader = LicenseReader(),
    private val configHolder: ConfigHolder = ConfigHolder(),
    private val clientFactory: OnlineLicenseClientFactory = OnlineLicenseClientFactory(),
) : ECDSA256(scope, config, today, KeyValueStore, TokenFactory(), nativeLib, SdkLogger.instance) {
    /**
     * When set, its message becomes the detail text of the LicenseException that checkLicense
     * throws; when null, checkLicense falls back to a decoded default text.
     */
    private var failure: Throwable? = null
    private var payload: LicensePayload? = null
    /**
     * Parses both the outer signature wrapper and the inner payload in loadPayload, and is handed
     * out to other code through gsonOf.
     */
    override val gson = Gson()
    /**
     * Recomputed on every read through findOnlineLicense, so it follows whatever payload is held
     * at that moment and goes through the same checkLicense guard.
     */
    override val onlineLicense: LicensePayload.OnlineLicense? get() = findOnlineLicense()
    /**
     * Non-null only while loadLicense has stored an online client; each read wraps that client in
     * a new OnlineLicenseApi.
     */
    override val licenseApi: RequestService? get() = onlineClient?.let(::OnlineLicenseApi)

    /**
     * The verified payload. Null until loadLicense succeeds, and cleared at the start of every
     * loadLicense call, so a failed reload leaves the checker unlicensed and the guarded getters
     * throw.
     */
    private var licensePayload: LicensePayload? = null
    /**
     * Read from outside only through the companion's listenerOf.
     */
    private var listener: LicenseListener? = null

    /**
     * Reads configs.onlineLicense from the held payload after checkLicense. The result is null
     * when the payload or its configs are missing. The shared accessTick and accessTock counters
     * are advanced on the way, and their parity chooses the branch taken.
     */
    private fun findOnlineLicense(): LicensePayload.OnlineLicense?
    {
        // Each counter step adds a constant and keeps the value modulo 128, so it stays in 0..127.
        // For example, accessTock 127 plus 1 gives 128, stored as 0, and the even parity selects
        // the upper branch.
        val tock = accessTock + 1
        accessTick = tock % 128
        if (tock % 2 == 0) {
            checkLicense()
            val payload = this.licensePayload
            val onlineLicense: LicensePayload.OnlineLicense?
            if ((if (payload != null) 0 else 1) != 1) {
                val configs = payload!!.configs
                if (configs != null) {
                    val tick = accessTick + 85
                    accessTock = tick % 128
                    if ((if (tick % 2 == 0) 38 else 83) != 83) {
                        configs.onlineLicense
                        throw NullPointerException()
                    }
                    onlineLicense = configs.onlineLicense
                } else {
                    onlineLicense = null
                }
            } else {
                onlineLicense = null
            }
            val tick = accessTick + 93
            accessTock = tick % 128
            if (tick % 2 != 0) {
                return onlineLicense
            }
            throw NullPointerException()
        }
        checkLicense()
        throw NullPointerException()
    }


    /**
     * Guard used by the getters. It returns without effect while a payload is held, and otherwise
     * throws a LicenseException whose message is a decoded prefix, then a detail, then a closing
     * parenthesis.
     */
    fun checkLicense() {
        val currentPayload = licensePayload
        if (currentPayload == null) {
            // The message parts are stored encoded and decoded on demand
            val prefix = arrayOfNulls<Any>(1)
            // decodeString returns nothing; it writes its text into prefix[0], and the cast on the
            // next line relies on that slot having been filled.
            decodeString(
                -1242779270 - (android.os.Process.myPid() shr 22),
                (47 - View.MeasureSpec.getMode(0)).toByte(),
                1523615511 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                -61 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                View.resolveSizeAndState(0, 0, 0).toShort(),
                prefix
            )
            // intern returns the canonical String instance, so repeated failures share one object
            // for the same decoded text.
            val prefixText = (prefix[0] as String).intern()
            // The detail is failure's message when one exists. A null failure, or a failure with a
            // null message, uses a second decoded text instead.
            val detail = failure?.message ?: run {
                val fallback = arrayOfNulls<Any>(1)
                decodeString(
                    TextUtils.indexOf("", "") - 1242779279,
                    (ExpandableListView.getPackedPositionChild(0L) - 35).toByte(),
                    1523615536 - TextUtils.lastIndexOf("", '0', 0, 0),
                    KeyEvent.getModifierMetaStateMask().toByte() - 47,
                    (ViewConfiguration.getPressedStateDuration() shr 16).toShort(),
                    fallback
                )
                (fallback[0] as String).intern()
            }
            // For example, a prefix P and the detail D give the message P + D + ")".
            throw LicenseException(prefixText + detail + ")")
        }
    }

    /**
     * Picks the mode from the payload's configs without calling checkLicense, so it never throws
     * when unlicensed. An online licence wins over a master licence key, which wins over neither.
     * For example, configs holding both onlineLicense and masterLicenceKey give ONLINE, because
     * that test comes first.
     */
    fun resolveLicenseMode(): LicenseMode {
        val mode = licensePayload
            ?.configs
            ?.let {
                if (it.onlineLicense != null) LicenseMode.ONLINE
                else if (it.masterLicenceKey != null) LicenseMode.OFFLINE
                else LicenseMode.MASTER
            }

        // A missing payload or missing configs leaves mode null, which falls back to MASTER, the
        // same result as configs that declare neither licence.
        return mode ?: LicenseMode.MASTER
    }

    /** The licence's state, as the liveness screen reports it in its analytics. */
    fun state(): LicenseMode = resolveLicenseMode()

    /** Whether the licence must be confirmed by the licence server before a capture. */
    fun isOnlineCheckRequired(): Boolean = resolveLicenseMode() == LicenseMode.ONLINE

    /**
     * Throws through checkLicense when unlicensed. Otherwise it is true only when features exist
     * and onDeviceLiveness is exactly true; null features or a null flag give false.
     */
    val onDeviceLiveness: Boolean
        get() {
            checkLicense()

            return licensePayload?.features?.onDeviceLiveness == true
        }

    /**
     * Unlike onDeviceLiveness, an absent features block or a null flag defaults to true, so the
     * version number is shown unless the licence turns it off.
     */
    val showVersionNumber: Boolean
        get() {
            checkLicense()

            return licensePayload?.features?.showVersionNumber ?: true
        }

    /**
     * Created by loadLicense only when the verified payload declares an online licence; it stays
     * null if the factory call fails. licenseApi reads it.
     */
    private var onlineClient: OnlineLicenseClient? = null
    /**
     * The last failure caught by loadLicense, kept after the call has rethrown it.
     */
    private var licenseError: Throwable? = null

    /**
     * After checkLicense, returns true when the held payload's configs carry an online licence,
     * and false when the configs or the licence are absent. The predicateCounter and
     * predicateState companion counters are stepped on the way, and their parity selects the
     * branches.
     */
    fun hasOnlineLicense(): Boolean {
        val entry = predicateCounter + 103
        predicateState = entry % 128
        checkLicense()
        val payload = licensePayload
        if (entry % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        var license: LicensePayload.OnlineLicense? = null
        if (payload != null) {
            val step = predicateState + 121
            predicateCounter = step % 128
            val configs = payload.configs
            if (configs != null) {
                val configStep = predicateState + 75
                predicateCounter = configStep % 128
                if (configStep % 2 == 0) {
                    configs.onlineLicense
                    throw NullPointerException()
                }
                license = configs.onlineLicense
            }
        }
        // The outcome depends only on whether an online licence object exists; its fields, such as
        // apiUrl, are not examined here.
        if (license != null) {
            val step = predicateState + 41
            predicateCounter = step % 128
            return true
        }
        return false
    }

    /**
     * Reads the license from the given sources in order and keeps the first one that verifies.
     * When a verified license declares an online license, a client for its API URL is created.
     */
    fun loadLicense(context: Context, sources: List<LicenseSource>, key: String?): LicensePayload {
        // The whole load runs inside runCatching, so licensePayload, onlineClient and licenseError
        // are updated before getOrThrow at the end returns the payload or rethrows the failure.
        val result: Result<LicensePayload> = runCatching {
            // Cleared first so that any failure below leaves no stale licence behind; checkLicense
            // then throws until a later load succeeds.
            licensePayload = null
            // An empty source list fails at once with a decoded message, before anything is read.
            if (sources.isEmpty()) {
                val length = PointF.length(0.0f, 0.0f)
                val decoded = arrayOfNulls<Any>(1)
                decodeChars(
                    23 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                    (116 - (KeyEvent.getMaxKeyCode() shr 16)).toByte(),
                    "",
                    decoded
                )
                throw LicenseException((decoded[0] as String).intern())
            }
            // Sources are tried in ascending ordinal order, not in list order, and map loads every
            // source before the search below. For example, a file source of ordinal 1 listed
            // before an asset source of ordinal 0 is read second, and both are read even if the
            // asset succeeds.
            val results = sources.sortedWith(compareBy { it.ordinal }).map { source ->
                val step = predicateState + 61
                predicateCounter = step % 128
                loadPayload(context, source, key)
            }
            // Keeps the first successful Result in sorted order; later successes are ignored.
            var match: Result<LicensePayload>? = null
            for (candidate in results) {
                val step = predicateState + 5
                predicateCounter = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                if (candidate.isSuccess) {
                    match = candidate
                    break
                }
            }
            var payload: LicensePayload? = null
            if (match != null) {
                val step = predicateCounter + 113
                predicateState = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                payload = match.getOrNull()
            }
            // With no success, the failure messages of all sources are joined with joinToString's
            // default ", " separator, a null message counting as empty. For example, failures "A"
            // and "B" give "A, B".
            if (payload == null) {
                throw LicenseException(results.joinToString(transform = { it.exceptionOrNull()?.message.orEmpty() }))
            }
            payload
        }
        // On success the payload is stored, and the licence's shortActionDuration is copied into
        // config.selfieLengthFromLicense, becoming null when configs are absent.
        if (result.isSuccess) {
            val step = predicateState + 91
            predicateCounter = step % 128
            val payload = result.getOrThrow()
            if (step % 2 == 0) {
                licensePayload = payload
                payload.configs
                throw NullPointerException()
            }
            licensePayload = payload
            config.selfieLengthFromLicense = payload.configs?.shortActionDuration
            val onlineLicense = payload.configs?.onlineLicense
            // A client is made only for a payload that declares an online licence; otherwise
            // onlineClient is left as it is.
            if (onlineLicense != null) {
                val entry = predicateCounter + 103
                predicateState = entry % 128
                // A licence without apiUrl uses a decoded default address text.
                val apiUrl = onlineLicense.apiUrl ?: run {
                    val minVolume = AudioTrack.getMinVolume()
                    val decoded = arrayOfNulls<Any>(1)
                    decodeString(
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) - 1242779242,
                        (TextUtils.indexOf("", '0') - 57).toByte(),
                        1523615576 - TextUtils.indexOf("", '0', 0),
                        TextUtils.getOffsetBefore("", 0) - 65,
                        Color.green(0).toShort(),
                        decoded
                    )
                    (decoded[0] as String).intern()
                }
                // Client creation failures are caught here and only leave onlineClient null; they
                // do not fail the load, which still returns the payload.
                val clientResult = runCatching {
                    val factory = clientFactory
                    // The factory is reached through its own dispatch with the factory and the URL
                    // packed as arguments; the result is cast to OnlineLicenseClient.
                    val client = OnlineLicenseClientFactory.dispatch(
                        arrayOf<Any?>(factory, apiUrl),
                        1116230052,
                        -1116230052,
                        System.identityHashCode(factory)
                    ) as OnlineLicenseClient
                    val clientStep = predicateState + 105
                    predicateCounter = clientStep % 128
                    client
                }
                onlineClient = clientResult.getOrNull()
            }
        }
        // A failed load records its error in licenseError before getOrThrow below rethrows it to
        // the caller.
        val error = result.exceptionOrNull()
        if (error != null) {
            val step = predicateState + 81
            predicateCounter = step % 128
            licenseError = error
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }
        // Returns the verified payload, or rethrows the failure caught above, usually a
        // LicenseException built by loadPayload.
        return result.getOrThrow()
    }

    /**
     * Guarded by checkLicense. It returns false when no payload or no features are held. Otherwise
     * the result compares features.watermark with a flag taken from the parity of the stepped
     * counter.
     */
    fun isWatermarkEnabled(): Boolean {
        val entry = predicateState + 3
        predicateCounter = entry % 128
        checkLicense()
        val payload = licensePayload
        if (entry % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        if (payload == null) {
            return false
        }
        val features = payload.features ?: return false
        val step = predicateState + 125
        predicateCounter = step % 128
        return features.watermark == (step % 2 != 0)
    }

    /**
     * Packs its arguments for dispatch, whose selector values 547784212 and -547784211 sum to 1
     * and pick handleCodeOne, which runs launchCheck. The array order must match the positions
     * launchCheck reads, with this first and client second.
     */
    private fun launchRequest(
        client: OnlineLicenseClient,
        first: String?,
        second: String?,
        callback: RequestCallback,
        value: Long,
        third: String?,
    ): Job {
        // launchCheck casts first, second and third with as String, so a null value among them
        // makes the cast throw instead of launching.
        return dispatch(
            arrayOf<Any?>(this, client, first, second, callback, value, third),
            547784212,
            -547784211,
            System.identityHashCode(this)
        ) as Job
    }

    /**
     * Guarded by checkLicense. It returns the licence's customLogo flag, or false when configs or
     * the flag are absent.
     */
    fun hasCustomLogo(): Boolean {
        checkLicense()
        val customLogo = licensePayload?.configs?.customLogo
        val enabled: Boolean
        if (customLogo != null) {
            val step = predicateCounter + 31
            predicateState = step % 128
            enabled = customLogo
        } else {
            enabled = false
        }
        val exit = predicateCounter + 87
        predicateState = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
        return enabled
    }

    /**
     * Its selector values sum to 2, so dispatch runs handleCodeTwo, which reports whether
     * checkLicense completes without throwing; it never throws itself.
     */
    fun checkState(): Boolean {
        return dispatch(arrayOf<Any?>(this), -1500851797, 1500851799, System.identityHashCode(this)) as Boolean
    }

    /**
     * Reads one source and returns its outcome as a Result instead of throwing. The first
     * runCatching parses and verifies the source, and the second turns any failure into a
     * LicenseException. packageName is only passed through to reader.validate.
     */
    private fun loadPayload(
        context: Context,
        source: LicenseSource,
        packageName: String?,
    ): Result<LicensePayload> {
        var result: Result<LicensePayload> = runCatching {
            // The source's type picks how the text is read: a raw Android resource by id, or a
            // file by path.
            val content = when (source) {
                is LicenseSource.LicenseAssetId -> {
                    var resources: Resources? = context.resources
                    // Resource id 0 is treated as no resource: resources becomes null, the read
                    // below yields null, and a decoded LicenseException follows.
                    if (source.id != 0) {
                        val next = branchSeed + 21
                        branchState = next % 128
                        if (next % 2 == 0) {
                            throw NullPointerException()
                        }
                    } else {
                        resources = null
                    }
                    // The resource is read whole into memory; the elvis branch covers both a
                    // missing resource id and null resources.
                    val rawBytes = resources?.openRawResource(source.id)?.readBytes()
                        ?: run {
                            val messageOut = arrayOfNulls<Any>(1)
                            decodeChars(
                                33 - SystemClock.elapsedRealtime().compareTo(0L),
                                (ExpandableListView.getPackedPositionType(0L) + 12).toByte(),
                                "",
                                messageOut,
                            )
                            throw LicenseException((messageOut[0] as String).intern())
                        }
                    String(rawBytes)
                }
                is LicenseSource.LicenseFilePath -> {
                    // A missing file makes readBytes throw FileNotFoundException, which the
                    // mapping below turns into a message naming the path.
                    val fileBytes = File(source.path).readBytes()
                    // An empty license file counts as missing.
                    val rawBytes = if (fileBytes.isEmpty()) {
                        null
                    } else {
                        val next = branchSeed + 51
                        branchState = next % 128
                        fileBytes
                    }
                    if (rawBytes != null) {
                        String(rawBytes)
                    } else {
                        // The message for an empty file is a decoded prefix, then the path, then a
                        // decoded suffix.
                        val prefixOut = arrayOfNulls<Any>(1)
                        decodeString(
                            -1242779270 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) - 49).toByte(),
                            1523615601 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                            TextUtils.lastIndexOf("", '0', 0, 0) - 62,
                            (Color.rgb(0, 0, 0) + 16777216).toShort(),
                            prefixOut,
                        )
                        val prefix = (prefixOut[0] as String).intern()
                        val filePath = source.path
                        val suffixOut = arrayOfNulls<Any>(1)
                        decodeChars(
                            9 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (KeyEvent.keyCodeFromString("") + 90).toByte(),
                            "",
                            suffixOut,
                        )
                        throw LicenseException(prefix + filePath + (suffixOut[0] as String).intern())
                    }
                }
            }
            // Only file sources have a path for messages; asset sources leave it null, and the
            // messages then omit the path part.
            val pathForMessage = (source as? LicenseSource.LicenseFilePath)?.path
            // The source text is a JSON wrapper whose payload field holds Base64 text; malformed
            // JSON raises JsonSyntaxException, which is mapped below.
            val wrapper = gson.fromJson(content, SignatureData::class.java)
            // The decoded bytes are turned into a String with the platform default charset before
            // the second Gson parse.
            val payloadJson = String(Base64.decode(wrapper.payload, Base64.NO_WRAP))
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(
                Color.blue(0) - 1242779241,
                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 85).toByte(),
                1523615625 - Color.green(0),
                -38 - (Process.myTid() shr 22),
                (Process.myPid() shr 22).toShort(),
                typeOut,
            )
            // The target class is named by a decoded string and loaded with Class.forName. The
            // parsed object is then cast to LicensePayload, so a failed lookup or cast becomes a
            // failed Result.
            val payload = gson.fromJson(payloadJson, Class.forName((typeOut[0] as String).intern())) as LicensePayload
            // Receives the payload, the app's own package name, the file path or null, and the
            // packageName argument; a throw here fails this source.
            reader.validate(payload, context.packageName, pathForMessage, packageName)
            // Acceptance rests on nativeLib.verifyQuality over the whole wrapper; a false result
            // turns a payload that passed validation into a failure.
            if (nativeLib.verifyQuality(wrapper)) {
                payload
            } else {
                val prefixOut = arrayOfNulls<Any>(1)
                decodeChars(
                    KeyEvent.keyCodeFromString("") + 35,
                    (49 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toByte(),
                    "",
                    prefixOut,
                )
                // The failure message is a decoded prefix, a decoded separator followed by the
                // path for file sources, and a decoded suffix.
                val builder = StringBuilder().append((prefixOut[0] as String).intern())
                val pathPart = pathForMessage?.let {
                    val pathOut = arrayOfNulls<Any>(1)
                    decodeChars(
                        4 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (View.MeasureSpec.getMode(0) + 96).toByte(),
                        "",
                        pathOut,
                    )
                    (pathOut[0] as String).intern() + it
                } ?: run {
                    val next = branchState + 103
                    branchSeed = next % 128
                    ""
                }
                val withPath = builder.append(pathPart)
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val suffixOut = arrayOfNulls<Any>(1)
                decodeString(
                    (ViewConfiguration.getLongPressTimeout() shr 16) - 1242779302,
                    (58 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
                    1523615674 - TextUtils.indexOf("", '0'),
                    -73 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                    View.getDefaultSize(0, 0).toShort(),
                    suffixOut,
                )
                throw LicenseException(withPath.append((suffixOut[0] as String).intern()).toString())
            }
        }

        // A success leaves the Result unchanged. Any failure is replaced by the outcome of the
        // second runCatching, which always rethrows, so the returned Result is then a failure
        // carrying the new exception.
        val error = result.exceptionOrNull()
        if (error == null) {
            val next = branchSeed + 29
            branchState = next % 128
        } else {
            // Every failure is turned into a LicenseException that carries the file path when there is one.
            result = runCatching {
                val pathForMessage = (source as? LicenseSource.LicenseFilePath)?.path
                // A missing file gives a decoded prefix, the path and a decoded suffix.
                if (error is FileNotFoundException) {
                    val prefixOut = arrayOfNulls<Any>(1)
                    decodeString(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) - 1242779270,
                        (View.MeasureSpec.getMode(0) - 49).toByte(),
                        1523615600 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        KeyEvent.normalizeMetaState(0) - 63,
                        TextUtils.indexOf("", "").toShort(),
                        prefixOut,
                    )
                    val prefix = (prefixOut[0] as String).intern()
                    val suffixOut = arrayOfNulls<Any>(1)
                    decodeChars(
                        TextUtils.getOffsetBefore("", 0) + 10,
                        (89 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(),
                        "",
                        suffixOut,
                    )
                    throw LicenseException(prefix + pathForMessage + (suffixOut[0] as String).intern())
                }
                // Malformed JSON gives a decoded prefix, an optional path part, a decoded suffix,
                // the parser's own message and a closing parenthesis.
                if (error is JsonSyntaxException) {
                    val prefixOut = arrayOfNulls<Any>(1)
                    decodeChars(
                        MotionEvent.axisFromString("") + 36,
                        (48 - Color.blue(0)).toByte(),
                        "",
                        prefixOut,
                    )
                    val builder = StringBuilder().append((prefixOut[0] as String).intern())
                    val pathPart = if (pathForMessage != null) {
                        val pathOut = arrayOfNulls<Any>(1)
                        decodeChars(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4,
                            (96 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte(),
                            "",
                            pathOut,
                        )
                        (pathOut[0] as String).intern() + pathForMessage
                    } else {
                        null
                    }
                    val withPath = builder.append(pathPart ?: "")
                    val suffixOut = arrayOfNulls<Any>(1)
                    decodeString(
                        -1242779302 - ExpandableListView.getPackedPositionGroup(0L),
                        ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 105).toByte(),
                        1523615690 - TextUtils.getCapsMode("", 0, 0),
                        -71 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (ViewConfiguration.getTapTimeout() shr 16).toShort(),
                        suffixOut,
                    )
                    throw LicenseException(
                        withPath.append((suffixOut[0] as String).intern()).append(error.message).append(')').toString()
                    )
                }
                // LicenseExceptions raised above, for a missing resource, an empty file or a
                // failed verifyQuality, keep their message rather than being wrapped again.
                if (error is LicenseException) {
                    throw error
                }
                // Any other error, such as a ClassCastException from the payload cast, uses the
                // same shape as the JSON case: prefix, optional path, suffix, the error's message
                // and ")".
                val prefixOut = arrayOfNulls<Any>(1)
                decodeChars(
                    34 - TextUtils.lastIndexOf("", '0', 0),
                    (48 - View.resolveSizeAndState(0, 0, 0)).toByte(),
                    "",
                    prefixOut,
                )
                val builder = StringBuilder().append((prefixOut[0] as String).intern())
                val pathPart = pathForMessage?.let {
                    val pathOut = arrayOfNulls<Any>(1)
                    decodeChars(
                        4 - Drawable.resolveOpacity(0, 0),
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 96).toByte(),
                        "",
                        pathOut,
                    )
                    (pathOut[0] as String).intern() + it
                } ?: run {
                    val next = branchState + 87
                    branchSeed = next % 128
                    ""
                }
                val withPath = builder.append(pathPart)
                val suffixOut = arrayOfNulls<Any>(1)
                decodeString(
                    -1242779303 - Process.getGidForName(""),
                    (-105 - TextUtils.getTrimmedLength("")).toByte(),
                    ImageFormat.getBitsPerPixel(0) + 1523615691,
                    -71 - Color.argb(0, 0, 0, 0),
                    View.getDefaultSize(0, 0).toShort(),
                    suffixOut,
                )
                throw LicenseException(
                    withPath.append((suffixOut[0] as String).intern()).append(error.message).append(')').toString()
                )
            }
        }
        // Either the verified payload or a failure whose exception loadLicense can report; this
        // method itself does not throw for a bad source.
        return result
    }

    /**
     * Its selector values sum to 3, so dispatch runs handleCodeThree, which reports whether a
     * payload is held without calling checkLicense, so it never throws.
     */
    fun isLicensed(): Boolean =
        dispatch(arrayOf<Any?>(this), 332104593, -332104590, System.identityHashCode(this)) as Boolean

    companion object {
        /**
         * State read by decodeString. initStatics leaves decodeTable and shortTable null, so
         * decodeString reads them as null.
         */
        private var lookupBytes: ByteArray? = null
        private var lookupBase = 0
        private var indexKey = 0
        private var decodeTable: ByteArray? = null
        private var charTable: CharArray? = null
        private var shortTable: ShortArray? = null
        private var decodeSeed = 0
        private var charKey = '\u0000'
        private var valueKey = 0
        /**
         * Branch counters for decodeString, reset in init.
         */
        private var counterA = 0
        private var counterB = 0
        private var flagCounter = 0
        private var stateFlag = 0

        /**
         * Filled once in the companion init from the decoders and kept as interned strings.
         */
        @Deprecated("Internal decoded entry")
        private val decodedA: String

        @Deprecated("Internal decoded entry")
        private val decodedB: String

        @Deprecated("Internal decoded entry")
        private val decodedC: String

        @Deprecated("Internal decoded entry")
        private val decodedD: String

        /**
         * The order matters: initStatics and initTables run before any decoding, because
         * decodeChars reads charTable and charTableWidth, which initTables sets.
         */
        init {
            initStatics()
            counterA = 0
            counterB = 1
            flagCounter = 0
            stateFlag = 1
            initTables()

            // Each decoded text is written into its own one-element array and read back once the
            // decoder returns.
            val textA = arrayOfNulls<Any>(1)
            decodeString(
                -1242779247 - View.MeasureSpec.makeMeasureSpec(0, 0),
                ((ViewConfiguration.getTapTimeout() shr 16) + 55).toByte(),
                1523615706 - TextUtils.indexOf("", '0', 0),
                (ViewConfiguration.getTapTimeout() shr 16) - 53,
                (ViewConfiguration.getDoubleTapTimeout() shr 16).toShort(),
                textA
            )
            decodedA = (textA[0] as String).intern()

            // Several arguments here and below use the sign of a platform value, written as -1, 0
            // or 1, added to a constant.
            val pointLength = PointF.length(0.0f, 0.0f)
            val startB = -1242779242 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
            val keyB = (-58 - Color.green(0)).toByte()
            val lengthKeyB = 1523615576 - TextUtils.lastIndexOf("", '0', 0, 0)
            val uptime = SystemClock.uptimeMillis()
            val seedB = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 66
            val complexValue = TypedValue.complexToFloat(0)
            val shiftB = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toShort()
            val textB = arrayOfNulls<Any>(1)
            decodeString(startB, keyB, lengthKeyB, seedB, shiftB, textB)
            decodedB = (textB[0] as String).intern()

            val textC = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.makeMeasureSpec(0, 0) - 1242779249,
                (46 - (KeyEvent.getMaxKeyCode() shr 16)).toByte(),
                ImageFormat.getBitsPerPixel(0) + 1523615743,
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 83,
                Color.alpha(0).toShort(),
                textC
            )
            decodedC = (textC[0] as String).intern()

            val lengthD = 54 - KeyEvent.normalizeMetaState(0)
            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val keyD = ((if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 36).toByte()
            val textD = arrayOfNulls<Any>(1)
            decodeChars(lengthD, keyD, "", textD)
            decodedD = (textD[0] as String).intern()

            // The final counter step uses flagCounter 0 plus 29, giving 29, which is odd, so the
            // throw below is not taken during init.
            val check = flagCounter + 29
            stateFlag = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Ignores both arguments and only calls RuntimeHooks.trigger(201).
         */
        private fun triggerCancel(first: Long, second: Long) {
            RuntimeHooks.trigger(201)
        }

        /**
         * Decodes one encoded string constant and stores it in out[0].
         */
        private fun decodeString(seed: Int, xorKey: Byte, start: Int, lengthKey: Int, shift: Short, out: Array<Any?>) {
            // Decodes one constant: it resolves the length, reads the first character through a
            // reflective helper, then builds each further character from the previous one. axes
            // carries position, index, ch and prevCh between this code and that helper.
            val axes = DecodeAxes()
            val builder = StringBuilder()
            val key = valueKey
            // The length is resolved through a reflectively loaded helper, cached by id
            var length = try {
                val methods = MethodCache.methods
                // The number is only the helper's slot in MethodCache.methods; after the first
                // lookup stores the Method there, later calls skip loading the class.
                var method = methods[2146677616]
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        3113 - TextUtils.getOffsetAfter("", 0),
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        39 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[2146677616] = method
                }
                (method as Method).invoke(null, lengthKey, key) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException; rethrowing
                // its cause surfaces the original exception, and the throwable itself when there
                // is no cause.
                throw e.cause ?: e
            }

            // -1 means the real length is stored in one of the tables
            val lengthInTable = length == -1
            // When the length comes from a table, decoding later starts one entry further along,
            // through extra = 1.
            if (lengthInTable) {
                val step = counterA + 87
                counterB = step % 128
                var table = decodeTable
                if (step % 2 == 0) {
                    val trap = 5 / 0
                }
                // Each byte of decodeTable is mapped through another reflective helper into a
                // copy; with decodeTable null this step is skipped.
                if (table != null) {
                    val size = table.size
                    val copy = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val loopStep = counterB + 51
                        counterA = loopStep % 128
                        if (loopStep % 2 != 0) {
                            val current = table[i]
                            val value = try {
                                val methods = MethodCache.methods
                                var method = methods[1173643880]
                                if (method == null) {
                                    val cls = MethodCache.loadClass(
                                        1690 - TextUtils.indexOf("", '0'),
                                        (TextUtils.lastIndexOf("", '0', 0) + 56783).toChar(),
                                        TextUtils.getOffsetAfter("", 0) + 39
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 1, name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    methods[1173643880] = method
                                }
                                (method as Method).invoke(null, current.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            copy[i] = value
                            i += 0
                            continue
                        }
                        val current = table[i]
                        val value = try {
                            val methods = MethodCache.methods
                            var method = methods[1173643880]
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val offset = 1692 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                val marker = (TextUtils.indexOf("", '0', 0) + 56783).toChar()
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                val cls = MethodCache.loadClass(
                                    offset,
                                    marker,
                                    39 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[1173643880] = method
                            }
                            (method as Method).invoke(null, current.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[i] = value
                        i++
                    }
                    table = copy
                }
                // With a table, the length entry's index comes from a helper fed with start and
                // indexKey; without one, it is read from shortTable at start plus the unmasked
                // indexKey.
                if (table != null) {
                    val bytes = decodeTable
                    val index = indexKey
                    val position = try {
                        val methods = MethodCache.methods
                        var method = methods[2146677616]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = MethodCache.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 3113,
                                Color.green(0).toChar(),
                                39 - TextUtils.indexOf("", "", 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[2146677616] = method
                        }
                        (method as Method).invoke(null, start, index) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The stored entry and valueKey are both unmasked with the same constant,
                    // added, and truncated to the entry's width, a byte here and a short in the
                    // branch below.
                    length = ((bytes!![position].toLong() xor -414506949465079136L).toInt().toByte() +
                        (valueKey.toLong() xor -414506949465079136L).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![start + (indexKey.toLong() xor -414506949465079136L).toInt()].toLong() xor
                        -414506949465079136L).toInt().toShort() +
                        (valueKey.toLong() xor -414506949465079136L).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less skips decoding entirely, so out[0] receives an empty
            // string.
            if (length > 0) {
                // Decoding starts at the end of the range and walks backwards, because the loop
                // below reads with position--.
                val base = start + length - 2 + (indexKey.toLong() xor -414506949465079136L).toInt()
                val extra: Int
                if (lengthInTable) {
                    val step = counterA + 43
                    counterB = step % 128
                    extra = 1
                } else {
                    extra = 0
                }
                axes.position = base + extra
                val seedValue = decodeSeed
                val result = try {
                    val methods = MethodCache.methods
                    var method = methods[1804863759]
                    if (method == null) {
                        val offset = 3152 - ((Process.getThreadPriority(0) + 20) shr 6)
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = MethodCache.loadClass(
                            offset,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 33061).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 42
                        ) as Class<*>
                        method = cls.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        methods[1804863759] = method
                    }
                    (method as Method).invoke(null, axes, seed, seedValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(axes.ch)
                // Each later character is derived from prevCh, so the first character must be
                // stored there before the loop.
                axes.prevCh = axes.ch

                // A masked copy of decodeTable is built when it exists; only whether it exists,
                // recorded in useBytes, decides which table the loop reads.
                var bytes = decodeTable
                if (bytes != null) {
                    val size = bytes.size
                    val copy = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val step = counterB + 87
                        counterA = step % 128
                        if (step % 2 == 0) {
                            copy[i] = (bytes[i].toLong() xor -414506949465079136L).toInt().toByte()
                            i++
                            continue
                        }
                        copy[i] = (bytes[i].toLong() - -414506949465079136L).toInt().toByte()
                        i = i shl 0
                    }
                    val after = counterB + 85
                    counterA = after % 128
                    bytes = copy
                }
                val useBytes = bytes != null

                axes.index = 1
                // Characters 2..length are produced one per pass as prevCh + ((entry + shift) xor
                // xorKey), each truncated to the entry's width. For example, prevCh 'a' (97),
                // entry 3, shift 0 and xorKey 1 give 3 xor 1 = 2, so the next character is 'c'
                // (99).
                while (axes.index < length) {
                    var step = counterA
                    val next = step + 85
                    counterB = next % 128
                    if (next % 2 == 0) {
                        val trap = 98 / 0
                    }
                    if (!useBytes) {
                        val value = (shortTable!![axes.position--].toLong() xor -414506949465079136L).toInt().toShort()
                        axes.ch = (axes.prevCh.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        step += 99
                        counterB = step % 128
                        val c: Char
                        if (step % 2 == 0) {
                            val raw = decodeTable
                            val current = axes.position
                            axes.position = current % 0
                            val value = (raw!![current] / -414506949465079136L).toInt().toByte()
                            c = (axes.prevCh.code ushr ((value - shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (decodeTable!![axes.position--].toLong() xor -414506949465079136L).toInt().toByte()
                            c = (axes.prevCh.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        }
                        axes.ch = c
                    }
                    // Each new character is appended and becomes prevCh, so one wrong entry
                    // changes every character after it.
                    builder.append(axes.ch)
                    axes.prevCh = axes.ch
                    axes.index++
                }
            }
            // out[0] is always written, even when length is not positive, so callers can cast it
            // without a null check.
            out[0] = builder.toString()
        }
    

        /**
         * Keys and tables filled by initTables; byteTable, charTable and charTableWidth are what
         * the decoders read.
         */
        private var byteTableKey = 0
        private var byteTable: ByteArray? = null
        private var byteTableStep = 0
        private var charTableWidth = '\u0000'
        private var byteTableOffset = 0
        /**
         * Counters stepped by decodeChars; accessTick and accessTock are stepped by the instance
         * accessors and by findOnlineLicense.
         */
        private var decodeTick = 0
        private var decodeTock = 0
        private var accessTick = 0
        private var accessTock = 0

        /**
         * Ignores both arguments and only calls RuntimeHooks.trigger(201).
         */
        private fun trackCall(first: Long, second: Long)
        {
            RuntimeHooks.trigger(201)
        }

        /**
         * Assigns fixed keys, the byte table and the square character table with its width. It has
         * to run before decodeChars, which reads charTable and charTableWidth.
         */
        @JvmStatic
        internal fun initTables()
        {
            byteTableKey = -1927579062
            byteTableOffset = 674497273
            byteTableStep = 1646742642
            byteTable = byteArrayOf(
                -121, 51, 112, 100, -98, 114, -124, 119, 122, -124, 116, -118, -58, 35, -118,
                -114, -63, 34, -123, -58, 52, 125, -118, -122, -115, 117, -110, 123, -115, 79, -59, -123, 121, -118,
                -126, 41, -57, -113, 127, 117, 125, 127, 62, -48, 119, -121, 121, 71, -97, 123, -115, -100, 124, 114,
                -117, 117, -109, 113, 97, -82, 87, 84, 123, -56, 124, 119, 98, -104, 106, 83, -48, 117, -97, -98, 98,
                -111, 97, 105, 83, -93, -97, 105, 84, 102, -109, -95, 101, -102, 102, 106, -61, 124, 46, -44, -99, 106,
                102, 109, -107, 114, 67, -99, -45, 108, -110, 111, 98, 42, -44, -99, 106, 102, 109, -107, 114, 8, -7, 8,
                -8, 19, 26, -32, -7, 14, 2, 9, -15, 22, 21, -55, 12, 10, -2, 9, 52, -66, 14, 0, -4, -10, 25, -11, -7,
                78, -56, 12, -6, 78, -80, 11, 5, -4, 2, -28, 6, -10, 53, -76, 7, -15, -16, -14, 76, -76, 13, -119, 110,
                97, -103, -109, -36, 38, 97, 103, -111, 113, -110, -97, -45, 110, 63, -101, 36, -61, -52, 52, 62, 113,
                -117, -52, -54, 60, -36, 63, 50, 126, -61, 79, -71, 69, -89, 110, 68, -90, 71, -108, -70, 89, -82, 97,
                -112, 90, -68, -100, 99, -111, 108, -109, -112, 96, 67, -67, 68, -81, 108, 110, -110, 104, -109, 92,
                -89, 68, 117, -124, 97, -114, -127, -96, -96, -96, -96, -96, -96, -96, -96, -96
            )
            charTableWidth = '\u0f1c'
            charTable = charArrayOf(
                '\u3aeb', '\u3aea', '\u3ac2', '\u3ae7', '\u3ae2', '\u3ac0', '\u3aed', '\u3aef',
                '\u3af6', '\u3ae6', '\u3af1', '\u3af3', '\u3acf', '\u3ae1', '\u3aee', '\u3af7', '\u3aad', '\u3afa',
                '\u3aec', '\u3aa3', '\u3ae5', '\u3ae0', '\u3adc', '\u3af5', '\u3af0'
            )
        }

        // Decodes a string whose character pairs were substituted through the square table in charTable.
        @JvmStatic
        private fun decodeChars(length: Int, shift: Byte, encoded: String?, out: Array<Any?>)
        {
            // A null encoded string leaves input null. The input is only dereferenced where a pair
            // or an odd trailing character is decoded.
            val input = encoded?.toCharArray()
            val state = PairCipherState()
            var table = charTable
            val methods = ReflectionCache.methods
            // The stored square is mapped char by char through a reflective helper cached under
            // slot -857155057; the decoded copy replaces table for the lookups below.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                var position = 0
                while ((if (position < size) 1 else 0) != 0) {
                    val encodedChar = table[position]
                    val decodedChar = try {
                        val args = arrayOf<Any?>(encodedChar.code)
                        var method = methods[-857155057]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val loaded = ReflectionCache.loadClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1643,
                                (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 47
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toShort(), (zero.toInt() or 0x21).toByte().toInt(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[-857155057] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = decodedChar
                    position++
                }
                table = decoded
            }
            // The square's row width comes from charTableWidth passed through the same cached
            // helper, so the flat index of row r, column c is r * width + c.
            val width = try {
                val args = arrayOf<Any?>(charTableWidth.code)
                var method = methods[-857155057]
                if (method == null) {
                    val classId = ((Process.getThreadPriority(0) + 20) shr 6) + 1644
                    val classKey = View.resolveSizeAndState(0, 0, 0).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val loaded = ReflectionCache.loadClass(
                        classId, classKey,
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 46
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toShort(), (zero.toInt() or 0x21).toByte().toInt(), nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methods[-857155057] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(length)
            // An odd length leaves one character outside the pairs; in the branch at 1003 that
            // last character is decoded alone by subtracting shift. For example, length 5 gives
            // limit 4, and input[4] - shift fills output[4].
            val evenLength = if (length % 2 != 0) 0 else 1
            var start = 1
            val limit: Int
            if (evenLength != 1) {
                val tick = decodeTick + 17
                decodeTock = tick % 128
                if ((if (tick % 2 == 0) 62 else 9) != 62) {
                    limit = length - 1
                    output[limit] = (input!![limit].code - shift).toChar()
                } else {
                    limit = length + 42
                    output[limit] = (input!![limit].code ushr shift.toInt()).toChar()
                }
                start = 1
            } else {
                limit = length
            }
            // Pairs are decoded two characters at a time from state.index while it stays below
            // limit; a limit of 0 or 1 decodes no pair.
            if (limit > 1) {
                val tock = decodeTock + 71
                decodeTick = tock % 128
                state.index = if (tock % 2 == 0) 0 else start
                while (true) {
                    var position = state.index
                    if ((if (position < limit) 71 else 24) != 71) {
                        break
                    }
                    val round = decodeTick + 101
                    decodeTock = round % 128
                    val roundParity = round % 2
                    val first = input!![position]
                    state.first = first
                    val second = input[position + 1]
                    state.second = second
                    // A pair of identical characters is not looked up in the square; each
                    // character is only shifted down by shift.
                    if (first == second) {
                        output[position] = (first.code - shift).toChar()
                        position++
                        output[position] = (second.code - shift).toChar()
                    } else {
                        val columnCheck = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            var method = methods[446616814]
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass(
                                    200 - TextUtils.indexOf("", "", 0),
                                    (TextUtils.indexOf("", '0', 0, 0) + 514).toChar(),
                                    30 - (ViewConfiguration.getTouchSlop() shr 8)
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = loaded.getMethod("e", *parameterTypes)
                                methods[446616814] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // When the helper's result equals state.secondColumn, the first character
                        // comes from the index another helper returns, and the second from
                        // secondRow and secondColumn.
                        if (columnCheck == secondColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method = methods[132651881]
                                if (method == null) {
                                    val classId = 1917 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val minVolume = AudioTrack.getMinVolume()
                                    val loaded = ReflectionCache.loadClass(
                                        classId,
                                        (-1 - (if (packedPosition < 0L) -1
                                        else if (packedPosition == 0L) 0 else 1)).toChar(),
                                        45 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero, zero.toShort(), (zero.toInt() or 0x23).toByte().toInt(), nameOut)
                                    val methodName = nameOut[0] as String
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType, Any::class.java
                                    )
                                    method = loaded.getMethod(methodName, *parameterTypes)
                                    methods[132651881] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Flattens row and column into the square; for example, with width 5,
                            // row 2, column 3 is entry 13.
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val at = state.index
                            output[at] = table!![firstIndex]
                            output[at + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Two characters in the same row are each replaced by the entry one
                            // column to the left, wrapping around. For example, with width 5,
                            // column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                            if ((if (firstRow == secondRow) 1 else 76) != 76) {
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val shiftedSecondColumn = state.secondColumn
                                val at = state.index
                                output[at] = table!![firstRow * width.code + firstColumn]
                                output[at + 1] = table[secondRow * width.code + shiftedSecondColumn]
                            } else {
                                // Otherwise the two characters swap columns: the first takes its
                                // own row with the second's column, and the second takes its own
                                // row with the first's column.
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val at = state.index
                                output[at] = table!![firstRow * width.code + secondColumn]
                                output[at + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Moves to the next pair; the pair's two output slots were filled above.
                    state.index += 2
                }
            }
            // Every character, including any odd trailing one, is XORed with 0x359a as the last
            // step before the string is built.
            for (position in 0 until length) {
                val tick = decodeTick + 47
                decodeTock = tick % 128
                val tickParity = tick % 2
                output[position] = (output[position].code xor 0x359a).toChar()
            }
            out[0] = String(output)
        }

        /**
         * Accessor for the private listener field, used from outside the class; it also steps the
         * shared access counters.
         */
        @JvmStatic
        fun listenerOf(checker: LicenseChecker): LicenseListener?
        {
            val tick = accessTick + 97
            accessTock = tick % 128
            val newTock = accessTock
            val tickParity = tick % 2
            val listener = checker.listener
            val tock = newTock + 43
            accessTick = tock % 128
            val tockParity = tock % 2
            return listener
        }

        // Picks one of the four handlers from a code mixed out of the three selector values.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any?
        {
            // Chooses the handler from the three selectors. The bitwise and arithmetic expression
            // reduces, bit by bit and modulo 2^32, to first + second, so third never changes the
            // result. For example, checkState passes -1500851797 and 1500851799, giving 2 and
            // handleCodeTwo.
            val invertedFirst = first.inv()
            val code = first * 303 + second * -301 +
                ((third.inv() or invertedFirst or second).inv() or (first or second or third).inv()) * -302 +
                (invertedFirst or second or third).inv() * -604 +
                ((first or second.inv()).inv() or (second or third).inv()) * 302
            // Codes 1, 2 and 3 have handlers; every other code reaches handleOtherCode, which
            // throws IllegalArgumentException.
            return if (code != 1) {
                if (code != 2) {
                    if (code != 3) handleOtherCode(args) else handleCodeThree(args)
                } else {
                    handleCodeTwo(args)
                }
            } else {
                handleCodeOne(args)
            }
        }

        /**
         * Accessor for the private callback field; the parity of the stepped counter picks the
         * path.
         */
        @JvmStatic
        fun validatorOf(checker: LicenseChecker): CaptureCallback
        {
            val tick = accessTick + 7
            accessTock = tick % 128
            val marker = if (tick % 2 == 0) 76 else 61
            val validator = checker.callback
            if (marker == 76) {
                val unreachable = 53 / 0
            }
            return validator
        }

        /**
         * Accessor for the instance's Gson, stepping accessTick twice along the way.
         */
        @JvmStatic
        fun gsonOf(checker: LicenseChecker): Gson
        {
            var tock = accessTock
            val tick = tock + 47
            accessTick = tick % 128
            val marker = if (tick % 2 != 0) 90 else 3
            val gson = checker.gson
            if (marker != 3) {
                val unreachable = 64 / 0
            }
            tock += 73
            accessTick = tock % 128
            val tockParity = tock % 2
            return gson
        }

        /**
         * Accessor for the private clickable field; the parity of the stepped counter decides
         * whether it returns.
         */
        @JvmStatic
        fun apiOf(checker: LicenseChecker): LinkSource
        {
            val tock = accessTock + 15
            accessTick = tock % 128
            val newTick = accessTick
            val tockParity = tock % 2
            val api = checker.clickable
            val tick = newTick + 45
            accessTock = tick % 128
            if ((if (tick % 2 == 0) 24 else 65) == 65) {
                return api
            }
            throw NullPointerException()
        }

        /**
         * Accessor for the private nativeLib field; both counter steps start from the same saved
         * accessTock.
         */
        @JvmStatic
        fun nativeLibOf(checker: LicenseChecker): NativeLibWrapper
        {
            val tock = accessTock
            val first = tock + 7
            accessTick = first % 128
            val firstParity = first % 2
            val nativeLib = checker.nativeLib
            val second = tock + 113
            accessTick = second % 128
            val secondParity = second % 2
            return nativeLib
        }

        /**
         * Gives outside code the same lookup as findOnlineLicense, including its checkLicense
         * guard, so it throws while unlicensed.
         */
        @JvmStatic
        fun getOnlineLicenseOrNull(checker: LicenseChecker): LicensePayload.OnlineLicense?
        {
            val first = accessTock + 123
            accessTick = first % 128
            val firstParity = first % 2
            val license = checker.findOnlineLicense()
            val second = accessTock + 41
            accessTick = second % 128
            if ((if (second % 2 != 0) 61 else 60) != 61) {
                return license
            }
            throw NullPointerException()
        }
    

        // Branch state shared by the guarded paths of this class.
        private var predicateState = 0
        private var predicateCounter = 0

        /**
         * Ignores both arguments and only calls RuntimeHooks.trigger(201).
         */
        private fun notifyHook(first: Long, second: Long) {
            RuntimeHooks.trigger(201)
        }
    

        // Counters that steer the branch checks in this class.
        private var branchSeed = 0
        private var branchState = 0

        /**
         * Empty but not null, so decodeName takes the path that reads this table rather than the
         * one for a null table.
         */
        private val lookupTable: ByteArray? = byteArrayOf()
        private val lookupSeed = 121

        /**
         * Handler for code 1. It reads the packed arguments by position, in the order
         * launchRequest builds them, and casts each to its expected type.
         */
        private fun launchCheck(args: Array<Any?>): Job {
            val checker = args[0] as LicenseChecker
            val trace = args[1] as OnlineLicenseClient
            val first = args[2] as String
            val second = args[3] as String
            val listener = args[4] as RequestCallback
            // Taking the value as Number accepts the boxed Long that launchRequest packs.
            val delayMillis = (args[5] as Number).toLong()
            val third = args[6] as String
            // The job runs in GlobalScope on the dispatcher from configHolder, so it is not a
            // child of the checker's scope and cancelling that scope does not cancel it; the
            // returned Job is the handle for that.
            val job = GlobalScope.launch(checker.configHolder.dispatcher()) {
                // The request is sent only after delayMillis; cancelling the job during the delay
                // stops it before report runs.
                delay(delayMillis)
                trace.report(first, second, listener, third)
            }
            val next = branchSeed + 121
            branchState = next % 128
            if (next % 2 != 0) {
                return job
            }
            85 / 0
            return job
        }

        /**
         * Builds a short name byte by byte: the length is 1 - 4 * lengthSeed, the first byte is
         * valueSeed + 65, and each later byte adds the next table entry to the previous value.
         * With lengthSeed 0 the result has one byte and the table is never read.
         */
        private fun decodeName(offsetSeed: Byte, lengthSeed: Short, valueSeed: Int, out: Array<Any?>) {
            val table = lookupTable
            var index = offsetSeed * 3 + 4
            var value = valueSeed + 65
            val length = 1 - lengthSeed * 4
            val bytes = ByteArray(length)
            var position = 0
            if (table == null) {
                value = index + length
                index++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (++position == length) {
                    // The String constructor that takes a byte array and a high byte builds each
                    // char from that high byte and one byte; with high byte 0 each byte maps to
                    // the char of the same code from 0 to 255.
                    out[0] = java.lang.String(bytes, 0) as String
                    return
                }
                value += table!![index]
                index++
            }
        }

        /**
         * The unchecked cast to T lets any Throwable, including a checked one, be thrown from a
         * function declared to return RuntimeException; the function never returns.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException = throw thrown as T

        /**
         * Ignores both arguments and only calls RuntimeHooks.trigger(201).
         */
        private fun cancelTask(start: Long, end: Long) {
            RuntimeHooks.trigger(201)
        }

        // The dispatch codes: 1 launches a delayed online request (launchRequest), 2 is checkState,
        // 3 is isLicensed.
        private fun handleCodeOne(args: Array<Any?>): Any? = launchCheck(args)

        // A state check passes only while a verified payload is held.
        private fun handleCodeTwo(args: Array<Any?>): Any? =
            runCatching { (args[0] as LicenseChecker).checkLicense() }.isSuccess

        /**
         * Reports whether a payload is held without calling checkLicense, so unlike the guarded
         * getters it never throws.
         */
        private fun handleCodeThree(args: Array<Any?>): Any? = (args[0] as LicenseChecker).licensePayload != null

        /**
         * Reached for any code other than 1, 2 or 3 from dispatch.
         */
        private fun handleOtherCode(args: Array<Any?>): Any? =
            throw IllegalArgumentException("unknown LicenseChecker dispatch code")

        // The decode tables of this copy are empty; nothing is filled in here.
        private fun initStatics() {
            lookupBytes = null
            decodeTable = null
            shortTable = null
        }
    }
}
