/*
 * Runs the licence manager's online licence check in a coroutine and reports the outcome as a
 * Deferred Result, and marks when a feature's final usage request has gone out. When the stored
 * key differs from the loaded one, it stores the new key and resets a flag. It then sends a check
 * request built by the TokenFactory and maps HTTP error responses to OzException codes. On success
 * it verifies the token through the native library and reads the payload's claims, rejecting
 * revoked, expired or app-mismatched licences and over-used features. Each remaining feature then
 * gets a delayed final usage request. Every text the check compares or reports comes from
 * LicenseText.decode, which writes into a one-slot array.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.security.model.LicensePayload
import java.lang.reflect.Method
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The online half of the licence manager: LicenseChecker extends it and supplies the loaded
 * online licence, the licence server's API and Gson.
 */
internal abstract class ECDSA256(
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val dateProvider: TodayProvider,
    private val keyValueStore: KeyValueStore,
    private val tokenFactory: TokenFactory,
    private val nativeLib: NativeLibWrapper,
    private val logger: SdkLogger,
) {
    /**
     * When this is null the check completes successfully without contacting the server, since the
     * runCatching block returns at once.
     */
    protected abstract val onlineLicense: LicensePayload.OnlineLicense?
    protected abstract val licenseApi: RequestService?
    protected abstract val gson: Gson

    /** Set once the final usage request of a feature went out (see DelayedRequestTask). */
    @Volatile
    var finalRequestSent: Boolean = false
        /**
         * Only onFinalRequestSent writes this; the companion sits inside the class, so it may use
         * the private setter. Volatile makes the write visible to coroutines running on other
         * threads.
         */
        private set

    companion object {
        private var shortTable: ShortArray? = null
        private var mixCounterA = 0
        private var mixCounterB = 0
        private var callCounterA = 0
        private var callCounterB = 0
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        private fun ping(first: Long, second: Long) {
            RuntimeHooks.trigger(201)
        }

        /** Called by DelayedRequestTask once the final request of a feature was sent. */
        @JvmStatic
        fun onFinalRequestSent(license: ECDSA256) {
            // Receives the manager that DelayedRequestTask holds, so the flag is set on the same
            // instance that scheduled the request.
            license.finalRequestSent = true
        }

        // Code (first + second) 0 hands out the manager's TokenFactory: args = (manager).
        @JvmStatic
        fun resolveMember(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            when (first + second) {
                // The cast throws ClassCastException when args[0] is not a manager, and third is
                // never read. For example, 485419049 + -485419049 = 0 selects the TokenFactory,
                // and any other sum throws IllegalArgumentException.
                0 -> (args[0] as ECDSA256).tokenFactory
                else -> throw IllegalArgumentException("unknown ECDSA256 member code")
            }
    }

    /**
     * Checks the online license against the server and the signed claims it returns.
     * The deferred result holds the failure, mapped to an [OzException], when the check fails.
     */
    fun verifyLicenseAsync(): Deferred<Result<Unit>> {
        // The async body catches everything into a Result, so awaiting the Deferred yields a
        // Result instead of rethrowing. A failure holds the mapped exception.
        val deferred = scope.async {
            // Declared var because the failure mapping further down replaces it with a Result
            // carrying the mapped exception.
            var result = runCatching {
                val license = onlineLicense ?: return@runCatching
                val storedKeyName = arrayOfNulls<Any>(1)
                // Each decode call takes a key character, an offset into the encoded table and a
                // length, all computed from platform calls. It writes the decoded String into slot
                // 0 of the array passed last. Here the slot receives the name under which the
                // stored licence key is looked up.
                LicenseText.decode(
                    (TextUtils.indexOf("", "", 0, 0) + 25838).toChar(),
                    ViewConfiguration.getFadingEdgeLength() shr 16,
                    42 - ImageFormat.getBitsPerPixel(0),
                    storedKeyName
                )
                // The two numeric codes sum to zero. When the stored value differs from the
                // current licence key, including when nothing is stored and the lookup gives null,
                // the key is stored again and the flag is reset.
                if (keyValueStore.lookup(
                        arrayOf<Any?>((storedKeyName[0] as String).intern()),
                        -36414369,
                        36414369,
                        System.currentTimeMillis().toInt()
                    ) as String? != license.licenseKey
                ) {
                    val keyName = arrayOfNulls<Any>(1)
                    LicenseText.decode(
                        (25838 - TextUtils.getOffsetBefore("", 0)).toChar(),
                        ViewConfiguration.getDoubleTapTimeout() shr 16,
                        43 - TextUtils.getOffsetBefore("", 0),
                        keyName
                    )
                    // Pairs the decoded key name with the current licence key for the store write
                    // below.
                    val keyPair = (keyName[0] as String).intern() to license.licenseKey
                    val flagName = arrayOfNulls<Any>(1)
                    LicenseText.decode(
                        (17485 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar(),
                        CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 43,
                        60 - (ViewConfiguration.getScrollBarSize() shr 8),
                        flagName
                    )
                    // Writes the new key and the flag set to false in one putAll call, so a key
                    // change always clears the flag along with it.
                    keyValueStore.putAll(keyPair, (flagName[0] as String).intern() to false)
                }
                // When the subclass supplies no API, checkNotNull throws IllegalStateException
                // with the decoded message. That exception is not an OzException, so the outer
                // mapping turns it into one.
                val api = checkNotNull(licenseApi) {
                    val message = arrayOfNulls<Any>(1)
                    LicenseText.decode(
                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                        103 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 35,
                        message
                    )
                    (message[0] as String).intern()
                }
                // A licence without an account id uses a decoded fallback text, so the request and
                // any scheduled usage requests always get a non-null account id.
                val accountId = license.accountId ?: run {
                    val fallback = arrayOfNulls<Any>(1)
                    LicenseText.decode(
                        (Process.getGidForName("") + 1).toChar(),
                        137 - TextUtils.lastIndexOf("", '0', 0, 0),
                        36 - (ViewConfiguration.getEdgeSlop() shr 16),
                        fallback
                    )
                    (fallback[0] as String).intern()
                }
                // The codes sum to zero, so this returns the manager's own TokenFactory. The later
                // lookups for the app id use the same codes and get the same instance.
                val factory = resolveMember(
                    arrayOf<Any?>(this@ECDSA256),
                    485419049,
                    -485419049,
                    System.currentTimeMillis().toInt()
                ) as TokenFactory
                // Built only from the licence's product id, key and resolved account id.
                val request = factory.createRequest(license.productId, license.licenseKey, accountId)
                // Runs inside the coroutine; network exceptions thrown here leave the runCatching
                // block and are classified by the outer mapping, for example a socket timeout
                // becomes code 23.
                val response = api.check(request)

                // Every status of 400 or above is handled below. Each branch throws except the 5xx
                // range, so only 2xx and 3xx responses reach the token checks.
                if (response.code() >= 400) {
                    // A missing error body becomes a bare OzException. Text that is not a JSON
                    // object makes the parser or asJsonObject throw, and that exception is
                    // classified by the outer mapping.
                    val errorJson = response.errorBody()?.string()?.let { JsonParser.parseString(it).asJsonObject }
                        ?: throw OzException()
                    // 400 is refined by the body's error code and description. 401, 403, 409 and
                    // 429 give code 15, and 5xx returns success without any token checks. Any
                    // other status gives 26.
                    when (response.code()) {
                        400 -> {
                            // Decodes the member name tested with has before the error code is
                            // read.
                            val errorName = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 174,
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 4,
                                errorName
                            )
                            // The code is read only when the member is present. asString throws
                            // when that member is not a JSON primitive, and the outer mapping then
                            // classifies that exception.
                            val errorCode = if (errorJson.has((errorName[0] as String).intern())) {
                                val errorField = arrayOfNulls<Any>(1)
                                LicenseText.decode(
                                    TextUtils.indexOf("", "").toChar(),
                                    174 - View.MeasureSpec.getSize(0),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 4,
                                    errorField
                                )
                                errorJson.get((errorField[0] as String).intern()).asString
                            } else {
                                null
                            }
                            // The description follows the same pattern as the error code, and
                            // stays null when the member is absent.
                            val descriptionName = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f).toChar(),
                                TextUtils.lastIndexOf("", '0') + 179,
                                8 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                                descriptionName
                            )
                            val description = if (errorJson.has((descriptionName[0] as String).intern())) {
                                val descriptionField = arrayOfNulls<Any>(1)
                                LicenseText.decode(
                                    TypedValue.complexToFloat(0).compareTo(0.0f).toChar(),
                                    179 - AudioTrack.getMaxVolume().compareTo(0.0f),
                                    8 - SystemClock.uptimeMillis().compareTo(0L),
                                    descriptionField
                                )
                                errorJson.get((descriptionField[0] as String).intern()).asString
                            } else {
                                null
                            }
                            // Each branch compares the hash first and then the exact string, so a
                            // hash collision alone never selects a code. An unmatched or null code
                            // falls through to the description test.
                            if (errorCode != null) {
                                // Known server error codes, matched by hash first and then by value
                                when (errorCode.hashCode()) {
                                    -1971801819 -> {
                                        val expected = arrayOfNulls<Any>(1)
                                        LicenseText.decode(
                                            TextUtils.indexOf("", "", 0).toChar(),
                                            ExpandableListView.getPackedPositionType(0L) + 271,
                                            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 23,
                                            expected
                                        )
                                        // Equal to this decoded value gives code 32; the other
                                        // branches give 19, 18, 22 and 17.
                                        if (errorCode == (expected[0] as String).intern()) {
                                            val message = arrayOfNulls<Any>(1)
                                            LicenseText.decode(
                                                (Process.getGidForName("") + 1).toChar(),
                                                472 - Color.alpha(0),
                                                75 - View.MeasureSpec.getSize(0),
                                                message
                                            )
                                            throw OzException(32, (message[0] as String).intern())
                                        }
                                    }
                                    -1905247559 -> {
                                        val expected = arrayOfNulls<Any>(1)
                                        LicenseText.decode(
                                            Color.red(0).toChar(),
                                            204 - SystemClock.uptimeMillis().compareTo(0L),
                                            19 - (ViewConfiguration.getTapTimeout() shr 16),
                                            expected
                                        )
                                        if (errorCode == (expected[0] as String).intern()) {
                                            val message = arrayOfNulls<Any>(1)
                                            LicenseText.decode(
                                                (KeyEvent.getModifierMetaStateMask().toByte() + 20632).toChar(),
                                                ViewConfiguration.getScrollFriction().compareTo(0.0f) + 425,
                                                AndroidCharacter.getMirror('0').code - 2,
                                                message
                                            )
                                            throw OzException(19, (message[0] as String).intern())
                                        }
                                    }
                                    -1020614816 -> {
                                        val expected = arrayOfNulls<Any>(1)
                                        LicenseText.decode(
                                            (View.getDefaultSize(0, 0) + 10382).toChar(),
                                            TextUtils.indexOf("", '0', 0) + 257,
                                            16 - SystemClock.uptimeMillis().compareTo(0L),
                                            expected
                                        )
                                        if (errorCode == (expected[0] as String).intern()) {
                                            val message = arrayOfNulls<Any>(1)
                                            LicenseText.decode(
                                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                                547 - TextUtils.getTrimmedLength(""),
                                                41 - TextUtils.lastIndexOf("", '0', 0),
                                                message
                                            )
                                            throw OzException(18, (message[0] as String).intern())
                                        }
                                    }
                                    -652300012 -> {
                                        val expected = arrayOfNulls<Any>(1)
                                        LicenseText.decode(
                                            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                            222 - KeyEvent.keyCodeFromString(""),
                                            Color.rgb(0, 0, 0) + 16777250,
                                            expected
                                        )
                                        if (errorCode == (expected[0] as String).intern()) {
                                            val message = arrayOfNulls<Any>(1)
                                            LicenseText.decode(
                                                KeyEvent.normalizeMetaState(0).toChar(),
                                                TextUtils.indexOf("", "") + 356,
                                                Color.alpha(0) + 70,
                                                message
                                            )
                                            throw OzException(22, (message[0] as String).intern())
                                        }
                                    }
                                    // The branches are independent. Each throws only on an exact
                                    // match, and otherwise the switch ends.
                                    465291763 -> {
                                        val expected = arrayOfNulls<Any>(1)
                                        LicenseText.decode(
                                            (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 8693).toChar(),
                                            185 - (ViewConfiguration.getEdgeSlop() shr 16),
                                            ExpandableListView.getPackedPositionGroup(0L) + 18,
                                            expected
                                        )
                                        if (errorCode == (expected[0] as String).intern()) {
                                            val message = arrayOfNulls<Any>(1)
                                            LicenseText.decode(
                                                TextUtils.getTrimmedLength("").toChar(),
                                                (ViewConfiguration.getTouchSlop() shr 8) + 295,
                                                61 - KeyEvent.getDeadChar(0, 0),
                                                message
                                            )
                                            throw OzException(17, (message[0] as String).intern())
                                        }
                                    }
                                    else -> {}
                                }
                            }
                            // Two decoded descriptions are accepted as matches; the second is
                            // decoded only when the first does not match.
                            val firstDescription = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 50590).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 589,
                                32 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                firstDescription
                            )
                            // A null description equals neither decoded String, so it never
                            // matches and leads to code 26.
                            val matchesDescription = if (description == (firstDescription[0] as String).intern()) {
                                true
                            } else {
                                val secondDescription = arrayOfNulls<Any>(1)
                                LicenseText.decode(
                                    (32778 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                    Gravity.getAbsoluteGravity(0, 0) + 621,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 26,
                                    secondDescription
                                )
                                description == (secondDescription[0] as String).intern()
                            }
                            // A matching description gives code 14. Any other 400 response that
                            // reaches this point gives 26.
                            if (matchesDescription) {
                                val message = arrayOfNulls<Any>(1)
                                LicenseText.decode(
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                    SystemClock.elapsedRealtime().compareTo(0L) + 646,
                                    64 - (Process.myPid() shr 22),
                                    message
                                )
                                throw OzException(14, (message[0] as String).intern())
                            }
                            val message = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                TextUtils.getOffsetAfter("", 0).toChar(),
                                103 - (ViewConfiguration.getScrollBarSize() shr 8),
                                35 - (ViewConfiguration.getEdgeSlop() shr 16),
                                message
                            )
                            throw OzException(26, (message[0] as String).intern())
                        }
                        // These four statuses share code 15 and do not read the error JSON beyond
                        // the parse above.
                        401, 403, 409, 429 -> {
                            val message = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                (18838 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                                Color.blue(0) + 711,
                                TextUtils.indexOf("", "") + 69,
                                message
                            )
                            throw OzException(15, (message[0] as String).intern())
                        }
                        in 500..599 -> return@runCatching
                        else -> {
                            val message = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                View.MeasureSpec.getSize(0).toChar(),
                                -16776436 - Color.rgb(0, 0, 0),
                                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 35,
                                message
                            )
                            throw OzException(26, (message[0] as String).intern())
                        }
                    }
                }

                // The try covers all token and claim checks. OzExceptions pass through unchanged,
                // and any other Exception, such as bad Base64 or bad JSON, becomes code 24.
                try {
                    val token = response.body()?.token
                    // A missing body or token is passed as an empty string. The null case is then
                    // rejected below with code 27 once the signature call returns.
                    nativeLib.verifySignature(token ?: "", license.publicKey)
                    val payload = if (token != null) {
                        val separator = arrayOfNulls<Any>(1)
                        LicenseText.decode(
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 47891).toChar(),
                            817 - SystemClock.uptimeMillis().compareTo(0L),
                            View.resolveSize(0, 0) + 1,
                            separator
                        )
                        // Splits on the decoded separator and takes the second part. For example,
                        // parts x, y, z give y, and a token with no separator gives null and code
                        // 27.
                        token.split((separator[0] as String).intern()).getOrNull(1)
                    } else {
                        null
                    }
                    if (payload == null) {
                        val message = arrayOfNulls<Any>(1)
                        LicenseText.decode(
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 32741).toChar(),
                            AudioTrack.getMaxVolume().compareTo(0.0f) + 816,
                            47 - View.MeasureSpec.getMode(0),
                            message
                        )
                        throw OzException(27, (message[0] as String).intern())
                    }
                    // Base64.DEFAULT decoding throws IllegalArgumentException on invalid input,
                    // which the catch below turns into code 24. The bytes become a String in the
                    // platform default charset.
                    val claimsJson = String(Base64.decode(payload, Base64.DEFAULT))
                    val claims = gson.fromJson(claimsJson, LicenseClaims::class.java)
                    // Revocation is checked before expiry, so a revoked, expired licence reports
                    // code 21.
                    if (claims.isRevoked) {
                        val message = arrayOfNulls<Any>(1)
                        LicenseText.decode(
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            TextUtils.indexOf("", '0') + 865,
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 43,
                            message
                        )
                        throw OzException(21, (message[0] as String).intern())
                    }
                    // The expiry is read twice with the same arguments. The check fails when
                    // expiry precedes issuedAt or the current time in seconds. For example, an
                    // expiry of 1000 with a clock of 2,000,000 ms, which is 2000 s, throws code
                    // 20.
                    if ((LicenseClaims.readExpiry(
                            arrayOf<Any?>(claims),
                            1381572533,
                            -1381572533,
                            System.identityHashCode(claims)
                        ) as Long) < claims.issuedAt ||
                        (LicenseClaims.readExpiry(
                            arrayOf<Any?>(claims),
                            1381572533,
                            -1381572533,
                            System.identityHashCode(claims)
                        ) as Long) < System.currentTimeMillis() / 1000
                    ) {
                        val message = arrayOfNulls<Any>(1)
                        LicenseText.decode(
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 908,
                            59 - SystemClock.uptimeMillis().compareTo(0L),
                            message
                        )
                        throw OzException(20, (message[0] as String).intern())
                    }
                    // Groups each entry's value under its group. For example, entries (a, 1), (a,
                    // 2), (b, 3) give {a: [1, 2], b: [3]}.
                    val entries: List<ClaimEntry> =
                        gson.fromJson(claims.entriesJson, object : TypeToken<List<ClaimEntry>>() {}.type)
                    val grouped = entries.groupBy({ it.group }, { it.value })
                    // Collects the values of every group whose key starts with the decoded prefix
                    // into one flat list of allowed app ids.
                    val allowedApps = grouped.filter { entry ->
                        val prefix = arrayOfNulls<Any>(1)
                        LicenseText.decode(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            965 - TextUtils.lastIndexOf("", '0'),
                            Color.red(0) + 6,
                            prefix
                        )
                        entry.key.startsWith((prefix[0] as String).intern())
                    }.flatMap { it.value }
                    // A null result from Gson, as for a JSON null, becomes an empty list, so the
                    // loop below schedules nothing.
                    val features: List<Feature> = gson.fromJson<List<Feature>>(
                        claims.featuresJson,
                        object : TypeToken<List<Feature>>() {}.type
                    ) ?: emptyList()
                    // Decodes the group key holding the interval; only the group's first value is
                    // used. For example, 1500 gives 1500 ms, while 0, -3 or a non-number give
                    // 5000.
                    val intervalKey = arrayOfNulls<Any>(1)
                    LicenseText.decode(
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 972,
                        View.MeasureSpec.getMode(0) + 54,
                        intervalKey
                    )
                    // Interval from the claims when positive, 5000 otherwise
                    val interval = grouped[(intervalKey[0] as String).intern()]
                        ?.firstOrNull()
                        ?.toLongOrNull()
                        ?.takeIf { it > 0L }
                        ?: 5000L
                    // An allowed-app list with no entries gives code 27 before the app id is
                    // compared.
                    if (allowedApps.isEmpty()) {
                        val message = arrayOfNulls<Any>(1)
                        LicenseText.decode(
                            (AndroidCharacter.getMirror('0').code + 32693).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 817,
                            KeyEvent.getModifierMetaStateMask().toByte() + 48,
                            message
                        )
                        throw OzException(27, (message[0] as String).intern())
                    }
                    val appFactory = resolveMember(
                        arrayOf<Any?>(this@ECDSA256),
                        485419049,
                        -485419049,
                        System.currentTimeMillis().toInt()
                    ) as TokenFactory
                    // The app id is obtained through the same zero-sum member lookup and must
                    // appear exactly in the flattened list.
                    if (!allowedApps.contains(appFactory.appId())) {
                        val prefix = arrayOfNulls<Any>(1)
                        LicenseText.decode(
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            1026 - View.MeasureSpec.getSize(0),
                            -16777194 - Color.rgb(0, 0, 0),
                            prefix
                        )
                        val prefixText = (prefix[0] as String).intern()
                        // Resolves the factory a second time only to put its app id between the
                        // decoded prefix and suffix of the code-29 message.
                        val appId = (resolveMember(
                            arrayOf<Any?>(this@ECDSA256),
                            485419049,
                            -485419049,
                            System.currentTimeMillis().toInt()
                        ) as TokenFactory).appId()
                        val suffix = arrayOfNulls<Any>(1)
                        LicenseText.decode(
                            (AndroidCharacter.getMirror('0').code + 52225).toChar(),
                            AndroidCharacter.getMirror('0').code + 1000,
                            38 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                            suffix
                        )
                        throw OzException(29, prefixText + appId + (suffix[0] as String).intern())
                    }
                    // Features with a null kind are skipped entirely. Those that remain are
                    // handled in list order.
                    for (feature in features.filter { it.kind != null }) {
                        // A CONDITIONAL feature is skipped when the decoded flag reads true in the
                        // store.
                        if (feature.kind == Feature.Kind.CONDITIONAL) {
                            val flagName = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                (17485 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                                43 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                60 - (Process.myPid() shr 22),
                                flagName
                            )
                            if (keyValueStore.readFlag((flagName[0] as String).intern())) {
                                continue
                            }
                        }
                        // The check fails when one more use would exceed the maximum. For example,
                        // used 5 of max 5 gives 6 > 5 and code 22, while used 4 passes. Features
                        // earlier in the list have already been scheduled when this throws.
                        if (feature.usedCount + 1 > feature.maxCount) {
                            val prefix = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                (SystemClock.uptimeMillis().compareTo(0L) + 15003).toChar(),
                                1087 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 17,
                                prefix
                            )
                            val prefixText = (prefix[0] as String).intern()
                            val featureName = feature.name
                            val suffix = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                (TextUtils.indexOf("", "", 0, 0) + 28261).toChar(),
                                1103 - Drawable.resolveOpacity(0, 0),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 61,
                                suffix
                            )
                            throw OzException(22, prefixText + featureName + (suffix[0] as String).intern())
                        }
                        // Reference and product id are read for every feature; a null product id
                        // is sent as an empty string.
                        val reference = claims.reference
                        val productId = license.productId ?: ""
                        // Each feature that passes gets its own delayed request, launched without
                        // waiting.
                        scheduleCheck(api, reference, productId, feature, interval, accountId)
                    }
                } catch (e: Exception) {
                    // Rethrown as is so the specific codes above reach the caller instead of 24.
                    if (e is OzException) {
                        throw e
                    }
                    val message = arrayOfNulls<Any>(1)
                    LicenseText.decode(
                        ((ViewConfiguration.getTouchSlop() shr 8) + 39312).toChar(),
                        Color.blue(0) + 1164,
                        52 - TextUtils.indexOf("", ""),
                        message
                    )
                    throw OzException(24, (message[0] as String).intern())
                }
            }

            // Any other failure is reported as an OzException
            val failure = result.exceptionOrNull()
            // OzExceptions stay unchanged and SocketTimeoutException gives 23. An instance of the
            // decoded class also gives 23 and TimeoutException gives 16; anything else gives 26.
            // If Class.forName throws, runCatching captures that exception as the result instead.
            if (failure != null) {
                result = runCatching {
                    throw when (failure) {
                        is OzException -> failure
                        is SocketTimeoutException -> {
                            val message = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1216,
                                68 - ((Process.getThreadPriority(0) + 20) shr 6),
                                message
                            )
                            OzException(23, (message[0] as String).intern())
                        }
                        else -> {
                            val className = arrayOfNulls<Any>(1)
                            LicenseText.decode(
                                (10613 - Color.red(0)).toChar(),
                                1284 - ExpandableListView.getPackedPositionGroup(0L),
                                TextUtils.lastIndexOf("", '0', 0) + 52,
                                className
                            )
                            // The class named by the decoded text is tested before
                            // TimeoutException, so a failure matching both gets code 23.
                            if (Class.forName((className[0] as String).intern()).isInstance(failure)) {
                                val message = arrayOfNulls<Any>(1)
                                LicenseText.decode(
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                    TextUtils.indexOf("", "") + 1216,
                                    67 - TextUtils.lastIndexOf("", '0', 0),
                                    message
                                )
                                OzException(23, (message[0] as String).intern())
                            } else if (failure is TimeoutException) {
                                val message = arrayOfNulls<Any>(1)
                                LicenseText.decode(
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 4494).toChar(),
                                    1334 - ImageFormat.getBitsPerPixel(0),
                                    80 - TextUtils.getCapsMode("", 0, 0),
                                    message
                                )
                                OzException(16, (message[0] as String).intern())
                            } else {
                                val message = arrayOfNulls<Any>(1)
                                LicenseText.decode(
                                    ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 62685).toChar(),
                                    1415 - Color.blue(0),
                                    ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 37,
                                    message
                                )
                                OzException(26, (message[0] as String).intern())
                            }
                        }
                    }
                }
            }
            // Only failures are logged. The logged message may be null when the exception carries
            // none.
            val error = result.exceptionOrNull()
            if (error != null) {
                logger.log(error.message)
            }
            // The async block's value, a success with Unit or a failure holding the mapped
            // exception.
            result
        }
        val step = callCounterB + 17
        callCounterA = step % 128
        return deferred
    }

    /**
     * Reports the use of [feature] to the licence server after [interval] milliseconds; the
     * request is the final one of the check.
     */
    private fun scheduleCheck(
        api: RequestService,
        reference: String?,
        productId: String,
        feature: Feature,
        interval: Long,
        accountId: String
    ) {
        // Uses an empty name when the feature has none; the request is always of type FINAL.
        val request = QueuedRequest(feature.name.orEmpty(), QueuedRequest.Type.FINAL)
        // Launches in the manager's scope, not the async block's, so the Deferred from
        // verifyLicenseAsync can complete before these delayed requests run.
        scope.launch {
            // Passes the manager itself so the task can call onFinalRequestSent on this instance,
            // along with the launched coroutine's scope.
            DelayedRequestTask(interval, api, request, reference.orEmpty(), productId, accountId, this@ECDSA256)
                .run(this)
        }
    }
}

/** Decodes the encoded text used by the license check. */
private object LicenseText {
    private val nameBytes: ByteArray? = byteArrayOf()
    /**
     * Passed unchanged to the mix method for every character of every decode.
     */
    private val charKey = -6809596876201040278L
    /**
     * Read at offset plus position; each decode reads length consecutive entries.
     */
    private val encodedChars: CharArray

    /**
     * Views the bytes as a big-endian char buffer, so each of the 1499 chars comes from two
     * consecutive bytes, high byte first.
     */
    init {
        val chars = CharArray(1499)
        ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1499)
        encodedChars = chars
    }

    /**
     * Decodes in two passes. The first maps each table char through a seed method and a mix
     * method, both found by reflection, using the position, charKey and the key's code. The second
     * pass narrows each long to a char. The loops end only because the reflected advance method
     * moves the cursor's position forward.
     */
    fun decode(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        // Shared with the reflected advance method, which receives the cursor as both of its
        // arguments.
        val cursor = DecodeCursor()
        val values = LongArray(length)
        cursor.position = 0
        try {
            while (cursor.position < length) {
                val index = cursor.position
                val encoded = encodedChars[offset + index]
                val cache = ReflectionCache.methods
                // Each method is looked up once under a fixed numeric key in
                // ReflectionCache.methods, and later characters and calls reuse the cached Method.
                var charMethod = cache[-591996284]
                if (charMethod == null) {
                    // The owner class comes from ReflectionCache.loadClass with computed
                    // arguments, and the method name comes from decodeName.
                    val owner = ReflectionCache.loadClass(
                        Drawable.resolveOpacity(0, 0) + 2684,
                        (29446 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 44
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 0, 1, name)
                    charMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-591996284] = charMethod
                }
                // Invoked with a null receiver, so the method must be static and take the char's
                // code as an int.
                val seed = (charMethod as Method).invoke(null, encoded.code) as Long
                val position = cursor.position.toLong()
                var mixMethod = cache[1636254147]
                if (mixMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        ViewConfiguration.getScrollFriction().compareTo(0.0f) + 1208,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        41 - (ViewConfiguration.getEdgeSlop() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 0, 2, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1636254147] = mixMethod
                }
                // Takes the seed, the position as a long, charKey and the key's code, and stores
                // the mix method's long result for this position.
                values[index] = (mixMethod as Method).invoke(null, seed, position, charKey, key.code) as Long
                var advanceMethod = cache[-1194205056]
                if (advanceMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        1087 - TextUtils.indexOf("", "", 0, 0),
                        (TextUtils.indexOf("", '0', 0, 0) + 18492).toChar(),
                        TypedValue.complexToFloat(0).compareTo(0.0f) + 35
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 0, 0, name)
                    advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1194205056] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            }
            // toInt().toChar() keeps only the low 16 bits; for example, 0x10041 becomes 0x0041.
            val chars = CharArray(length)
            // The second pass reuses the cursor, so the position must be reset to zero first.
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                chars[index] = values[index].toInt().toChar()
                val cache = ReflectionCache.methods
                var advanceMethod = cache[-1194205056]
                if (advanceMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        View.resolveSizeAndState(0, 0, 0) + 1087,
                        (AndroidCharacter.getMirror('0').code + 18443).toChar(),
                        34 - Process.getGidForName("")
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 0, 0, name)
                    advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1194205056] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            }
            // The caller reads the result from slot 0 and interns it.
            out[0] = String(chars)
        } catch (e: Throwable) {
            // Reflection wraps a callee's exception in InvocationTargetException, so the cause is
            // rethrown to surface the original failure.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    /**
     * With count 0 the array has length 1 - 0 * 4 = 1, so the single byte is 106 - 2 * base and
     * the loop returns at once. For example, base 1 gives 104 and base 2 gives 102. A negative
     * count makes longer names; count -1 gives length 5.
     */
    private fun decodeName(start: Byte, count: Byte, base: Int, out: Array<Any?>) {
        var value = 106 - base * 2
        val length = 1 - count * 4
        val source = nameBytes
        var index = start + 4
        val result = ByteArray(length)
        val last = length - 1
        var position = 0
        // With no source bytes, the start value is also reduced by the index, which is start + 4.
        if (source == null) {
            value = -index + value
        }
        while (true) {
            result[position] = value.toByte()
            if (position == last) {
                // This String constructor turns each byte into a char with high byte 0, so each
                // byte value becomes one character.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            // Each further byte is the previous value minus the next source byte, reading from
            // index start + 5 onward.
            position++
            index++
            value = -source!![index] + value
        }
    }
}
