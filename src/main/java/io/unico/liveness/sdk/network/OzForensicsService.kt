/*
 * Wraps a remote forensics API behind cancelable calls that run in the supplied CoroutineScope and
 * report to a StatusListener. Each public method hands a suspend *Internal function to
 * launchCancelable, and those functions obtain the logged-in ForensicsApi through getApi, which
 * throws ApiNotInitializedException while api is null. internalInit has to run first: it opens
 * SharedPreferences and re-authenticates any API and events connections saved by saveConnection,
 * which serializes, encodes and encrypts them. Media upload builds JSON metadata, attaches a
 * signature computed by attemptsSettings, and retries according to config.uploadMediaSettings. The
 * companion object holds string-decoding routines, their tables and keys, and counters that every
 * instance shares.
 */
package io.unico.liveness.sdk.network

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import io.unico.internal.ApiClientFactory
import io.unico.internal.AuthToken
import io.unico.internal.CipherState
import io.unico.internal.ConnectionType
import io.unico.liveness.sdk.network.OzConnection.Type
import io.unico.internal.DecodeState
import io.unico.internal.ErrorResponse
import io.unico.internal.AuthSession
import io.unico.internal.CredentialsRequest
import io.unico.internal.EventSessionRequest
import io.unico.internal.LogEvent
import io.unico.internal.ForensicsApi
import io.unico.internal.getGson
import io.unico.internal.MediaUploadMetadataFactory
import io.unico.internal.ProgressRequestBody
import io.unico.internal.ReflectionCache
import io.unico.internal.ReflectionRegistry
import io.unico.internal.launchCancelable
import io.unico.internal.launchSuspendCoroutineCancelable
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.customization.ABFlags
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.ApiNotInitializedException
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.model.AddFolderResponse
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import io.unico.liveness.sdk.network.model.Media
import java.lang.reflect.Method
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.HttpException

/**
 * Collaborators come in as constructor parameters with defaults, so callers can replace them;
 * attemptsSettings maps the complete metadata JSON string to the value that uploadMediaInternal
 * adds to the media's JSON object.
 */
class OzForensicsService internal constructor(
    private val config: OzConfig,
    private val scope: CoroutineScope,
    internal val apiFactory: ApiClientFactory = ApiClientFactory,
    private val nativeLib: NativeLibWrapper = NativeLibWrapper,
    private val attemptsSettings: (String) -> String = NativeLibWrapper::sign
) {

    /**
     * Callers can read this, but only code in the same module can assign it.
     */
    var eventsConnection: OzConnection? = null
        internal set

    var apiConnection: OzConnection? = null
        internal set

    private var coreApi: ForensicsApi? = null
    /**
     * While this is non-null, hasEventsConnection is true and getEventsApi returns it instead of
     * the main api.
     */
    internal var eventsApi: ForensicsApi? = null

    /**
     * Stays null until internalInit runs; until then restoreConnection yields null and
     * saveConnection stores nothing.
     */
    private var prefs: SharedPreferences? = null

    internal var connection: OzConnection? = null

    /**
     * The client that getApi hands to every folder, analysis and media request, and the value
     * isLoggedIn tests.
     */
    internal var api: ForensicsApi? = null

    /**
     * Fetches a single analysis by its number; with no login it fails before any request is sent.
     */
    private suspend fun getAnalysisInternal(analysisNumber: String): AnalysesResponse {
        val api: ForensicsApi = getApi()
        return api.getAnalysis(analysisNumber)
    }

    private var pendingApi: ForensicsApi? = null

    /** The logged-in API; without a login the call fails with [ApiNotInitializedException]. */
    private fun getApi(): ForensicsApi = api ?: throw ApiNotInitializedException()

    /**
     * Restores the connection stored in preferences for the given mode, if there is one.
     */
    private fun restoreConnection(mode: ConnectionType): Result<Cancelable?> = runCatching {
        // Copying the field into a local keeps the null check valid for the whole block even if
        // the field is reassigned meanwhile.
        val prefs = prefs
        if (prefs == null) {
            val i = flowCounter + 1
            flowState = i % 128
            return@runCatching null
        }
        // API and EVENTS connections are stored under different keys, so both can be saved and
        // restored independently; saveConnection has to produce the same key for the same mode.
        val key: String
        if (mode != ConnectionType.API) {
            val out = arrayOfNulls<Any>(1)
            decodeString("", TextUtils.indexOf("", "", 0) + 17, out)
            key = out[0] as String
        } else {
            val i = flowCounter + 85
            flowState = i % 128
            val out = arrayOfNulls<Any>(1)
            decodeString("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 14, out)
            key = out[0] as String
        }
        // A missing entry means nothing was saved for this mode, so no authentication is started
        // and the result is success(null).
        val stored = prefs.getString(key.intern(), null)
        if (stored == null) {
            val i = flowCounter + 1
            flowState = i % 128
            return@runCatching null
        }
        // The stored value is Base64 of natively encrypted Base64-encoded JSON.
        val decrypted = nativeLib.decrypt(Base64.decode(stored, 0))
        val gson: Gson = getGson()
        val json = Base64.decode(decrypted, 0)
        // The restored connection is authenticated again with no listener, and the returned
        // Cancelable becomes the Result value; a failure in decryption, Base64 or JSON parsing is
        // caught by runCatching and returned as a failed Result.
        setConnectionAsync(
            gson.fromJson(String(json, Charsets.UTF_8), OzConnection::class.java),
            mode, null
        )
    }

    /**
     * Turns a connection into an AuthToken: a TOKEN connection reuses its stored access token
     * without any network call, while a CREDENTIALS connection posts username and password to the
     * authorize endpoint of a client built for the given mode.
     */
    internal suspend fun authenticate(connection: OzConnection, mode: ConnectionType): AuthToken {
        val response: AuthSession = when (connection.type) {
            Type.TOKEN -> return AuthToken(connection.accessToken ?: "")
            Type.CREDENTIALS -> apiFactory.createConnectionApi(connection, mode).authorize(
                CredentialsRequest(CredentialsRequest.Credentials(connection.username, connection.password))
            )
        }
        // A null access token becomes an empty string, and expireDate is converted to Long only
        // when it is present.
        return AuthToken(response.accessToken ?: "", response.expireToken, response.expireDate?.toLong())
    }

    /**
     * Creates a folder carrying the caller's metadata entries; the Cancelable stops the background
     * request.
     */
    public fun addFolder(
        map: Map<String, String>,
        listener: StatusListener<AddFolderResponse>
    ): Cancelable {
        val task: suspend () -> AddFolderResponse = { addFolderInternal(map) }
        val cancelable = launchCancelable(scope, task, listener)
        val i = flowCounter + 99
        flowState = i % 128
        return cancelable
    }

    /**
     * Requests analyses for an existing folder; the listener may be null, in which case the result
     * is discarded.
     */
    fun addFolderAnalyzes(
        folderId: String,
        request: AnalysesRequest,
        listener: StatusListener<List<AnalysesResponse>>?
    ): Cancelable {
        val block: suspend () -> List<AnalysesResponse> = { addFolderAnalyzesInternal(folderId, request) }
        // Runs the block in the service scope and reports its outcome to the listener
        return launchCancelable(scope, block, listener)
    }

    /**
     * Delegates straight to the API; fails with ApiNotInitializedException when not logged in.
     */
    internal suspend fun addFolderAnalyzesInternal(
        folderId: String,
        request: AnalysesRequest
    ): List<AnalysesResponse> {
        return getApi().createAnalyses(folderId, request)
    }

    /**
     * Builds the folder metadata from the camera setting, merges the caller's entries into one
     * nested object of it, and sends the JSON as a single multipart form field.
     */
    internal suspend fun addFolderInternal(metadata: Map<String, String>?): AddFolderResponse {
        val gson = getGson()
        // The factory receives true when the main camera is not used; asJsonObject requires the
        // serialized metadata to be a JSON object.
        val metadataJson: JsonObject? = gson.toJsonTree(MediaUploadMetadataFactory.create(!config.useMainCamera)).asJsonObject
        if (metadataJson != null) {
            val keyHolder = arrayOfNulls<Any>(1)
            decodeString("", TextUtils.getCapsMode("", 0, 0) + 18917, keyHolder)
            val extras: JsonObject? = metadataJson.getAsJsonObject((keyHolder[0] as String).intern())
            // Caller-supplied entries are merged into the nested metadata object
            if (extras != null && metadata != null) {
                // addProperty replaces an existing member, so a caller key equal to a factory key
                // overrides the factory value; when the nested object is absent the caller's
                // entries are dropped.
                for ((key, value) in metadata) {
                    extras.addProperty(key, value)
                }
            }
        }
        val body = metadataJson.toString()
        val forensicsApi = getApi()
        val nameHolder = arrayOfNulls<Any>(1)
        decodeString("", KeyEvent.getModifierMetaStateMask().toByte() + 8, nameHolder)
        val partName = (nameHolder[0] as String).intern()
        // A null media type means the form part is sent without a Content-Type of its own.
        val requestBody = RequestBody.create(null, body)
        val part = MultipartBody.Part.createFormData(partName, null, wrapBody(requestBody))
        return forensicsApi.createFolder(part)
    }

    /**
     * Authenticates with client credentials against config.baseURL as the API connection and
     * reports the access token to the listener.
     */
    fun auth(
        clientId: String,
        clientSecret: String,
        listener: StatusListener<String>?,
    ): Cancelable {
        val baseURL = config.baseURL
        if (baseURL != null) {
            // The credentials connection goes through setConnectionAsync, so the token arrives
            // asynchronously via the listener.
            return setConnectionAsync(
                connection = OzConnection.fromCredentials(baseURL, clientId, clientSecret),
                baseConnection = ConnectionType.API,
                listener = listener,
            )
        } else {
            // The error message is kept encoded and decoded at runtime
            val i2 = 40 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val os = arrayOfNulls<Any>(1)
            decodeString("", i2, os)
            val s2 = (os[0] as String).intern()
            // Without a base URL the failure is thrown synchronously to the caller instead of
            // being passed to the listener.
            throw OzException(s2)
        }
    }

    /**
     * Deletes a folder identified by token; a successful call reports Unit.
     */
    fun deleteFolder(
        token: String,
        listener: StatusListener<Unit>,
    ): Cancelable = launchCancelable(scope, {
        getApi().deleteFolder(token)
    }, listener)

    /**
     * Asynchronous wrapper around getAnalysisInternal.
     */
    fun getAnalysis(sessionId: String, listener: StatusListener<AnalysesResponse>?): Cancelable {
        val request: suspend () -> AnalysesResponse = { getAnalysisInternal(sessionId) }

        // The request is handed to the internal call dispatcher together with the scope and listener.
        return launchCancelable(scope, request, listener)
    }

    /**
     * Lists the analyses of a folder in the background.
     */
    fun getAnalyzesForFolder(folderUuid: String, listener: StatusListener<List<AnalysesResponse>>?): Cancelable {
        // the launcher receives its arguments packed into one array
        val cancelable = launchCancelable(scope, suspend { getAnalyzesForFolderInternal(folderUuid) }, listener)
        val step = branchSeed + 119
        branchState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return cancelable
    }

    /**
     * Suspend variant without a listener, for callers already running in a coroutine.
     */
    internal suspend fun getAnalyzesForFolderInternal(folderId: String) =
        getApi().listAnalyses(folderId)

    /**
     * Suspend lookup of a single folder; fails with ApiNotInitializedException when not logged in.
     */
    internal suspend fun getFolder(folderId: String) =
        getApi().getFolder(folderId)

    /**
     * Lists the media stored in a folder.
     */
    fun getFolderMedia(folderId: String, listener: StatusListener<List<Media>>?): Cancelable {
        val block = suspend { getFolderMediaInternal(folderId) }
        // Runs the lookup through the shared dispatcher and returns a handle to cancel it.
        return launchCancelable(scope, block, listener)
    }

    /**
     * True once a main API client has been assigned to api.
     */
    internal val isLoggedIn: Boolean
        get() = api != null

    /**
     * Polled by getEventsApi while it waits for an events client to appear.
     */
    val hasEventsConnection: Boolean
        get() = eventsApi != null

    /**
     * Must run before the other calls: it opens the private preferences file and then restores the
     * API connection followed by the events connection.
     */
    internal fun internalInit(context: Context) {
        val decoded = arrayOfNulls<Any>(1)
        decodeText("", 6 - TextUtils.indexOf("", '0', 0, 0), decoded)
        prefs = context.getSharedPreferences((decoded[0] as String).intern(), Context.MODE_PRIVATE)
        // Both Results are discarded, so a corrupt or unreadable stored entry does not stop
        // initialization.
        restoreConnection(ConnectionType.API)
        restoreConnection(ConnectionType.EVENTS)
    }

    /**
     * Runs runAuth for the connection in the service scope and adapts its outcome for a String
     * listener.
     */
    internal fun setConnectionAsync(connection: OzConnection?, baseConnection: ConnectionType, listener: StatusListener<String>?): Cancelable {
        val block: suspend () -> Any? = { runAuth(connection, baseConnection) }
        // A null token, or a token with a null accessToken, reaches the listener as an empty
        // string.
        val onSuccess: (Any?) -> Unit = { listener?.onSuccess((it as AuthToken?)?.accessToken ?: "") }
        // Errors that are already OzException pass through unchanged; any other throwable is
        // wrapped in one.
        val onError: (Throwable) -> Unit = { listener?.onError(it as? OzException ?: OzException(it)) }
        // The trailing nulls and masks select the launcher's default parameters
        return launchCancelable(scope, block, object : StatusListener<Any?> {
            override fun onSuccess(data: Any?) = onSuccess(data)
            override fun onError(e: OzException) = onError(e)
        })
    }

    /**
     * Fetches A/B configuration from the server and stores it in config; errors are swallowed, so
     * flags keep their previous values when the fetch fails.
     */
    internal fun updateABFlags(): Cancelable {
        val block: suspend () -> ABFlags = { getApi().getAbConfigs() }
        val onSuccess: (ABFlags) -> Unit = { flags -> config.updateABFlags(flags) }
        val onError: (Throwable) -> Unit = { }
        // The trailing nulls and masks select the launcher's default parameters
        return launchCancelable(scope, block, object : StatusListener<ABFlags> {
            override fun onSuccess(data: ABFlags) = onSuccess(data)
            override fun onError(e: OzException) = onError(e)
        })
    }

    /**
     * Reading this before it has been assigned throws UninitializedPropertyAccessException.
     */
    internal lateinit var currentConnection: OzConnection

    /**
     * Sends the given events through the events API.
     * If there is neither an events connection nor a login, the listener gets an
     * [ApiNotInitializedException] and null is returned.
     * */
    internal fun uploadEvents(events: List<LogEvent>, listener: StatusListener<Unit>?): Cancelable? {
        // At least one client must exist; checking here lets the listener get the error right away
        // instead of from the coroutine.
        if (!hasEventsConnection && !isLoggedIn) {
            listener?.onError(ApiNotInitializedException())
            return null
        }
        return scope.launchSuspendCoroutineCancelable({
            // When getEventsApi yields null, the block returns Unit without any request, so the
            // listener reports success although nothing was sent.
            getEventsApi()?.createEventSession(EventSessionRequest(events)) ?: Unit
        }, listener)
    }

    /**
     * Public upload entry point; progress callbacks are ignored here.
     */
    fun uploadMedia(
        media: OzAbstractMedia,
        uploadKey: String,
        statusListener: StatusListener<Media>?
    ): Cancelable {
        val upload: suspend () -> Media = {
            uploadMediaInternal(uploadKey, media) { _, _ -> } ?: throw OzException()
        }
        // Starts the upload in the service scope; the result goes to the listener
        return launchCancelable(scope, upload, statusListener)
    }

    /**
     * Uploads media to the server, retrying on timeouts, unknown hosts and some HTTP errors.
     *
     * @param token access token
     * @param media object to upload
     * @param onProgress callback receiving the attempt number and the upload progress
     * @return first uploaded media object returned by the server
     */
    internal suspend fun uploadMediaInternal(
        token: String,
        media: OzAbstractMedia,
        onProgress: (Int, Float) -> Unit
    ): Media? {
        traceCounter = (journalCounter + 119) % 128
        var attempts = 0
        // The file is read into memory once and the same bytes are sent on every retry.
        val bytes = media.mediaFile.readBytes()
        val baseMetadata = MediaUploadMetadataFactory.create(!config.useMainCamera)
        val mediaName = media.mediaName
        // The primary tag comes first, or an empty string when there is none, followed by the
        // additional tags; with tag null and additionalTags ["a"] the list is ["", "a"].
        val tags = listOf(media.tag?.value ?: "") + media.additionalTags

        val firstTagOut = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.lastIndexOf("", '0', 0) + 13, firstTagOut)
        val firstTag = (firstTagOut[0] as String).intern()
        val secondTagOut = arrayOfNulls<Any>(1)
        decodeString("", View.getDefaultSize(0, 0) + 20, secondTagOut)
        val secondTag = (secondTagOut[0] as String).intern()
        // The two fixed tags are appended only for video media; for other media the list becomes
        // null and contributes nothing.
        var videoTags: List<String>? = listOf(firstTag, secondTag)
        if (media.isVideo) {
            traceCounter = (journalCounter + 65) % 128
        } else {
            videoTags = null
        }
        // Tags are keyed by media name, so the server can match them to the file part of the same
        // name.
        val tagsMap = mapOf(mediaName to (tags + (videoTags ?: emptyList())))

        val metadataName = media.mediaName
        val metaData = media.metaData
        // The hash entry exists only when the media has a hash, while the time entry is added on
        // every upload.
        val extra = buildMap<String, Any> {
            val hash = media.hash
            if (hash != null) {
                val hashKeyOut = arrayOfNulls<Any>(1)
                decodeString("", KeyEvent.getModifierMetaStateMask().toByte() + 5, hashKeyOut)
                put((hashKeyOut[0] as String).intern(), hash)
            }
            val timeKeyOut = arrayOfNulls<Any>(1)
            decodeString("", 3 - Color.red(0), timeKeyOut)
            // Rounds the current epoch milliseconds down to a multiple of 31; for example 1000 ms
            // becomes 1000 / 31 * 31 = 32 * 31 = 992.
            put((timeKeyOut[0] as String).intern(), Date().time / 31L * 31)
        }
        // Map plus lets entries of extra override same-named keys in the media's own metaData.
        val metadata = baseMetadata.copy(
            mediaTags = tagsMap,
            mediaMetadata = mapOf(metadataName to (metaData + extra))
        )

        // The tree is searched for the per-media object under its section key and the media name;
        // a missing level makes the call chain fail before any upload.
        val json = getGson().toJsonTree(metadata).asJsonObject
        val sectionOut = arrayOfNulls<Any>(1)
        decodeText("", (Process.myTid() shr 22) + 51193, sectionOut)
        val mediaJson = json.getAsJsonObject((sectionOut[0] as String).intern())
            .getAsJsonObject(media.mediaName)
        val encodedKeyOut = arrayOfNulls<Any>(1)
        decodeString("", 3 - KeyEvent.normalizeMetaState(0), encodedKeyOut)
        // json.toString() is evaluated before the add, so the signed text is the metadata without
        // the signature member, while the body sent later contains it.
        mediaJson.add(
            (encodedKeyOut[0] as String).intern(),
            JsonPrimitive(attemptsSettings(json.toString()))
        )

        // Holds the server's result for the latest attempt; null means retry or give up.
        var uploaded: List<Media>?
        do {
            // Counting before the request means the first attempt reports 1 to onProgress.
            attempts++
            var result: Result<List<Media>?> = runCatching {
                val forensicsApi = getApi()
                // Parts are rebuilt on each pass because a request body is consumed by sending it,
                // and the progress lambda needs the current attempt number.
                val filePart = MultipartBody.Part.createFormData(
                    media.mediaName,
                    media.mediaFile.name,
                    wrapBody(ProgressRequestBody(bytes) { progress -> onProgress(attempts, progress) })
                )
                val partNameOut = arrayOfNulls<Any>(1)
                decodeString("", 7 - TextUtils.getCapsMode("", 0, 0), partNameOut)
                val partName = (partNameOut[0] as String).intern()
                val metadataBody = RequestBody.create(null, json.toString())
                val metadataPart = MultipartBody.Part.createFormData(partName, null, wrapBody(metadataBody))
                // The metadata part carries the signed JSON as it stands after the signature
                // member was added.
                forensicsApi.uploadMedia(token, filePart, metadataPart)
            }

            // Decides whether a failure is retried: timeouts and unknown hosts are retried, any
            // other non-HTTP error is rethrown, and HTTP errors are examined further below.
            val error = result.exceptionOrNull()
            if (error != null) {
                // Once attempts reaches the configured count the last error is thrown; with
                // attemptsCount 3 the third failure propagates.
                if (attempts >= config.uploadMediaSettings.attemptsCount) {
                    throw error
                }
                if (!(error is SocketTimeoutException || error is TimeoutException || error is UnknownHostException)) {
                    if (error !is HttpException) {
                        throw error
                    }
                    val httpCounter = journalCounter + 93
                    traceCounter = httpCounter % 128
                    val response = error.response()
                    if (httpCounter % 2 == 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    // The error body is read once and parsed as ErrorResponse; an empty body
                    // leaves errorResponse null.
                    val errorResponse = response?.errorBody()?.string()?.let {
                        getGson().fromJson(it, ErrorResponse::class.java)
                    }
                    // A 400 whose errorCode is 3 is treated as final; other 400 responses stay
                    // retryable.
                    if (error.code() == 400) {
                        val badRequestCounter = traceCounter + 115
                        journalCounter = badRequestCounter % 128
                        if (badRequestCounter % 2 != 0) {
                            throw ArithmeticException("/ by zero")
                        }
                        if (errorResponse?.errorCode() == 3) {
                            throw error
                        }
                    }
                    // Codes below 300 and 401 are rethrown, while codes such as 500 or 503 are
                    // retried; so 401 fails immediately and 503 waits and tries again.
                    if (error.code() < 300 || error.code() == 401) {
                        throw error
                    }
                }
                // A retryable error is converted into an empty success so that the loop condition
                // sees null and runs again.
                result = Result.success(null)
            }

            uploaded = if (result.isFailure) {
                journalCounter = (traceCounter + 95) % 128
                null
            } else {
                result.getOrNull()
            }

            // The pause runs after every attempt, including a successful one, so a successful
            // upload still returns only after attemptsTimeout has elapsed.
            delay(config.uploadMediaSettings.attemptsTimeout)
            traceCounter = (journalCounter + 25) % 128
        } while (uploaded == null && attempts < config.uploadMediaSettings.attemptsCount)

        if (uploaded != null) {
            traceCounter = (journalCounter + 31) % 128
        }
        // The first element of the server's list is returned, or null when no attempt delivered a
        // list.
        return uploaded?.firstOrNull()
    }

    /**
     * Api stored by this service; setting a non-null value updates the flags.
     */
    internal var activeApi: ForensicsApi? = null
        set(value) {
            val counter = journalCounter
            traceCounter = (counter + 51) % 128
            field = value
            if (value != null) {
                traceCounter = (counter + 95) % 128
                updateABFlags()
                traceCounter = (journalCounter + 95) % 128
            }
        }

    /**
     * Wraps an okhttp request body, delegating the content type and the writing to it.
     */
    private fun wrapBody(body: RequestBody): RequestBody {
        // The wrapper forwards content type and writing; contentLength is not overridden, so
        // OkHttp's default of -1 applies and the body reports an unknown length.
        val wrapped = object : RequestBody() {

            override fun contentType(): MediaType? {
                return body.contentType()
            }

            override fun writeTo(sink: BufferedSink) {
                body.writeTo(sink)
            }
        }
        val counter = traceCounter + 59
        journalCounter = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return wrapped
    }

    /**
     * Prefers the events client and waits for it to appear, then falls back to the main API
     * client.
     */
    private suspend fun getEventsApi(): ForensicsApi? {
        // Wait up to two seconds for the events connection, otherwise fall back
        return withTimeoutOrNull(2000L) {
            // The check repeats every 200 ms, so a client assigned after 450 ms is picked up on
            // the check at 600 ms; after two seconds withTimeoutOrNull returns null and the elvis
            // yields api.
            while (!hasEventsConnection) {
                delay(200L)
            }
            eventsApi
        } ?: api
    }

    /**
     * Lists the media of a folder through the logged-in client.
     */
    private suspend fun getFolderMediaInternal(folderId: String): List<Media> {
        val i = flowSeed + 45
        mediaFlowState = i % 128
        val apiClient: ForensicsApi = getApi()
        return apiClient.listMedia(folderId)
    }

    /**
     * Stores the given connection, serialized and encrypted, under the preference key
     * that belongs to [type]. Yields null when no preferences or editor are available.
     */
    internal fun saveConnection(type: ConnectionType, connection: OzConnection?): Result<Unit?> {
        val i = flowSeed + 109
        mediaFlowState = i % 128
        val parity = i % 2
        return runCatching<Unit?> {
            if (parity == 0) {
                throw NullPointerException()
            }
            // A null connection stores a null value, and SharedPreferences treats putString with
            // null as removing the key, so saving null clears that mode.
            val value = if (connection != null) {
                val json = getGson().toJson(connection)
                val charset = Charsets.UTF_8
                val encoded = Base64.encode(json.toByteArray(charset), Base64.DEFAULT)
                // Encryption goes through the NativeLibWrapper object itself, not the nativeLib
                // constructor parameter.
                String(Base64.encode(NativeLibWrapper.encrypt(encoded), Base64.DEFAULT), charset)
            } else {
                null
            }
            val editor = prefs?.edit() ?: return@runCatching null
            val i2 = flowSeed + 35
            mediaFlowState = i2 % 128
            // The preference key is decoded at runtime and differs per connection type
            val key = if (type == ConnectionType.API) {
                val complexToFloat = TypedValue.complexToFloat(0)
                // TypedValue.complexToFloat(0) is 0f, so the sign term is 0 and the length is 14,
                // the same value restoreConnection computes for its API key.
                val length = 14 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                val out = arrayOfNulls<Any>(1)
                decodeString("", length,
                        out)
                (out[0] as String).intern()
            } else {
                // getKeyRepeatTimeout shifted right by 16 is 0 for its documented value, giving
                // 17, which matches restoreConnection's events branch.
                val length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 17
                val out = arrayOfNulls<Any>(1)
                decodeString("",
                        length, out)
                val decoded = (out[0] as String).intern()
                val i4 = flowSeed + 119
                mediaFlowState = i4 % 128
                decoded
            }
            // A null editor result ends the block with null instead of writing.
            val updated = editor.putString(key, value) ?: return@runCatching null
            val i4 = flowSeed + 89
            mediaFlowState = i4 % 128
            // apply() commits to memory at once and writes to disk in the background, so a later
            // read in this process already sees the new value.
            updated.apply()
        }
    }

    /**
     * Shared by every service instance; the init block fills tables and keys once, before any
     * decoding method can run.
     */
    companion object {

        private var encodedBytes: ByteArray? = null
        private const val keyOffset: Int = 0
        private var cipherData: ByteArray? = null
        private var cipherOffset: Int = 0
        private var sequenceA: Int = 0
        private var sequenceB: Int = 0
        /**
         * Counters like this one are updated modulo 128 as calls run and carry no request data.
         */
        internal var flagCounter: Int = 0
        internal var flagIndex: Int = 0
        /**
         * These four characters serve as round keys in decodeString: A and D feed the reflected
         * step call, B and C are mixed into the shifted half.
         */
        private var keyCharA: Char = '\u0000'
        private var keyCharB: Char = '\u0000'
        private var keyCharC: Char = '\u0000'
        private var keyCharD: Char = '\u0000'
        private var keyLong: Long = 0L

        /**
         * The tables are set up before the keys; decodeString depends on both being assigned.
         */
        init {
            cipherOffset = 0
            initClassNameTable()
            sequenceA = 0
            sequenceB = 1
            initAuxTable()
            flagCounter = 0
            flagIndex = 1
            keyCharA = '\uf7c1'
            keyCharB = '\uf694'
            keyCharC = '\uf116'
            keyCharD = '\ubd41'
            keyLong = 7644977033966050105L
        }

        /**
         * Decrypts [encodedString] two characters at a time and stores the first [loopCount]
         * characters of the result in newStr[0]. The round and step functions are looked up
         * by reflection and cached.
         */
        private fun decodeString(
            encodedString: String?,
            loopCount: Int,
            newStr: Array<Any?>
        ) {
            val charsStr: CharArray?
            if (encodedString != null) {
                val counter = sequenceA + 115
                sequenceB = counter % 128
                if (counter % 2 == 0) {
                    encodedString.toCharArray()
                    throw NullPointerException()
                }
                charsStr = encodedString.toCharArray()
            } else {
                charsStr = null
            }
            val state = CipherState()
            // The output has the same length as the input, and since each pass reads two
            // characters, the input length must be even.
            val result = CharArray(charsStr!!.size)
            state.position = 0
            val pair = CharArray(2)
            while (state.position < charsStr.size) {
                var index = state.position
                pair[0] = charsStr[index]
                index++
                pair[1] = charsStr[index]
                // The running sum starts at 58224 and drops by 40503 after each of the 16 rounds,
                // so every round mixes in a different value.
                var sum = 58224
                val cache = ReflectionRegistry.methodCache
                // Each round first replaces pair[1] using pair[0], then replaces pair[0] using the
                // new pair[1]; the order matters because the second half uses the fresh value.
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // -0x38ce327f97bc6bdbL is 0xc731cd8068439425 as a signed long
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (keyCharB.code.toLong() xor -0x38ce327f97bc6bdbL).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val roundKey = keyCharA
                    val newRight: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = roundKey.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        // The reflected method is cached under a fixed id, so the class lookup and
                        // the name decoding happen only on the first call; later calls reuse the
                        // cached Method.
                        var method = cache.get(960161967)
                        if (method == null) {
                            val target = ReflectionRegistry.loadClass(
                                1766 - Color.green(0),
                                Color.argb(0, 0, 0, 0).toChar(),
                                View.getDefaultSize(0, 0) + 43
                            ) as Class<*>
                            val offset = cipherOffset.toByte()
                            val length = cipherData!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeAuxString(offset.toShort(), offset, length.toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = target.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache.put(960161967, method)
                        }
                        // A null receiver is passed because the target is invoked as a static
                        // method with four int arguments.
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps the reflection wrapper, so callers see the
                        // exception the invoked method raised.
                        throw e.cause ?: e
                    }
                    pair[1] = newRight
                    val secondLeft = pair[0]
                    val secondMixed = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (keyCharC.code.toLong() xor -0x38ce327f97bc6bdbL).toInt().toChar().code)
                    val secondShifted = newRight.code ushr 5
                    val secondRoundKey = keyCharD
                    val newLeft: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = secondRoundKey.code
                        args[2] = secondShifted
                        args[1] = secondMixed
                        args[0] = secondLeft.code
                        // Uses the same cache id as the first half-round, so both halves resolve
                        // to the same Method after the first lookup.
                        var method = cache.get(960161967)
                        if (method == null) {
                            val classId = View.MeasureSpec.getSize(0) + 1766
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val target = ReflectionRegistry.loadClass(
                                classId,
                                (1 - uptimeMillis.compareTo(0L)).toChar(),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 43
                            ) as Class<*>
                            val offset = cipherOffset.toByte()
                            val length = cipherData!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeAuxString(offset.toShort(), offset, length.toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = target.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache.put(960161967, method)
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                }
                // Both decoded characters are written at the current position before the state
                // moves on.
                val position = state.position
                result[position] = pair[0]
                result[position + 1] = pair[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val stepCache = ReflectionRegistry.methodCache
                    // Only this reflected step call changes state.position; without it the loop
                    // would never end.
                    var method = stepCache.get(-159481297)
                    if (method == null) {
                        val target = ReflectionRegistry.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 2334,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 39
                        ) as Class<*>
                        val offset = cipherOffset.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeAuxString(offset.toShort(), offset, (offset + 3).toByte().toShort(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        stepCache.put(-159481297, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first loopCount characters are kept, so loopCount must not exceed the input
            // length.
            val decoded = String(result, 0, loopCount)
            val tailCounter = sequenceA + 33
            sequenceB = tailCounter % 128
            newStr[0] = decoded
        }

        private var nameKey = 0
        private var stepCounter = 0
        private var roundCounter = 0
        internal var branchCounter = 0
        internal var branchToggle = 0
        private var decodeSeed = 0L

        // Decodes an obfuscated string with the given key through reflectively loaded
        // transforms and stores the result in output[0].
        private fun decodeText(source: String?, key: Int, output: Array<Any?>) {
            val entry = roundCounter + 53
            stepCounter = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            // The source must not be null; its characters are transformed one by one into longs.
            val chars = source!!.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // state.index is advanced only by the reflected advance method, so each iteration
            // relies on that call to terminate.
            while (state.index < chars.size) {
                val index = state.index
                val step = stepCounter + 87
                roundCounter = step % 128
                // The parity of the running counter picks how decodeSeed is combined with the
                // transformed value: subtraction in this branch, XOR in the other.
                if (step % 2 == 0) {
                    val code = chars[index].code
                    val methodCache = ReflectionCache.methodCache
                    val transformed: Long
                    try {
                        var transform = methodCache[486545053]
                        if (transform == null) {
                            val holder = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 722,
                                (40887 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                View.MeasureSpec.getSize(0) + 39
                            ) as Class<*>
                            val nameByte = nameKey.toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeAuxString(nameByte.toShort(), nameByte, nameByte.toShort(), names)
                            transform = holder.getMethod(
                                names[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache[486545053] = transform
                        }
                        // The transform receives the character code plus the shared state twice
                        // and returns a long.
                        transformed = (transform as Method).invoke(null, code, state, state) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // decodeSeed minus the constant is taken away from the transformed value; the
                    // other branch XORs instead.
                    values[index] = transformed - (decodeSeed - 560636520094096395L)
                    try {
                        var advance = methodCache[-400195982]
                        if (advance == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val holderId = 2039 - threadTime.compareTo(-1L)
                            val holderChar = (View.getDefaultSize(0, 0) + 43295).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val holder = ReflectionCache.loadClass(
                                holderId,
                                holderChar,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 43
                            ) as Class<*>
                            val nameByte = nameKey.toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeAuxString(nameByte.toShort(), nameByte, (nameByte + 1).toByte().toShort(), names)
                            advance = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            methodCache[-400195982] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val code = chars[index].code
                    val methodCache = ReflectionCache.methodCache
                    val transformed: Long
                    try {
                        var transform = methodCache[486545053]
                        if (transform == null) {
                            val holder = ReflectionCache.loadClass(
                                722 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (KeyEvent.getDeadChar(0, 0) + 40887).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 39
                            ) as Class<*>
                            val nameByte = nameKey.toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeAuxString(nameByte.toShort(), nameByte, nameByte.toShort(), names)
                            transform = holder.getMethod(
                                names[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache[486545053] = transform
                        }
                        transformed = (transform as Method).invoke(null, code, state, state) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = transformed xor (decodeSeed xor 0x7c7c7f1d451dc0bL)
                    try {
                        var advance = methodCache[-400195982]
                        if (advance == null) {
                            val holderId = Color.blue(0) + 2038
                            val holderChar = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 43295).toChar()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val holder = ReflectionCache.loadClass(
                                holderId,
                                holderChar,
                                44 - elapsedCpuTime.compareTo(0L)
                            ) as Class<*>
                            val nameByte = nameKey.toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeAuxString(nameByte.toShort(), nameByte, (nameByte + 1).toByte().toShort(), names)
                            advance = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            methodCache[-400195982] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass turns each long into a char by truncation: toInt().toChar() keeps
            // the low 16 bits, so 0x10041 becomes 'A'.
            val decoded = CharArray(length)
            // The index is reset because the first pass left it at the end of the input.
            state.index = 0
            val finish = roundCounter + 119
            stepCounter = finish % 128
            while (state.index < chars.size) {
                val index = state.index
                decoded[index] = values[index].toInt().toChar()
                try {
                    val methodCache = ReflectionCache.methodCache
                    var advance = methodCache[-400195982]
                    if (advance == null) {
                        val holderId = 2038 - (KeyEvent.getMaxKeyCode() shr 16)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val holder = ReflectionCache.loadClass(
                            holderId,
                            (43296 - zoomControlsTimeout.compareTo(0L)).toChar(),
                            43 - View.resolveSize(0, 0)
                        ) as Class<*>
                        val nameByte = nameKey.toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeAuxString(nameByte.toShort(), nameByte, (nameByte + 1).toByte().toShort(), names)
                        advance = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        methodCache[-400195982] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded text is handed back through output[0], since the function returns
            // nothing.
            output[0] = String(decoded)
        }

        /**
         * Counters such as flowCounter and flowState below are written by service methods as calls
         * run, always modulo 128.
         */
        private var decodeTable: ByteArray? = null
        private const val decodeOffset = 0
        private var decodeCounter = 0
        private var decodeState = 0
        internal var flowCounter = 0
        internal var flowState = 0

        private var folderEncodedBytes: ByteArray? = null
        private const val encodedOffset = 0
        private var folderStepCounter = 0
        private var stepState = 0
        internal var branchState = 0
        internal var branchSeed = 0
        private var cipherKey = '\u0000'

        internal var journalCounter = 0
        internal var traceCounter = 0
        private var separator = 0.toChar()

        private var classNameTable: ByteArray? = null
        private var classNameKey = 0
        private var auxTable: ByteArray? = null
        private var auxKey = 0
        internal var flowSeed = 0
        internal var mediaFlowState = 0

        /** Rebuilds a string from [classNameTable] by accumulating offsets; result goes to out[0]. */
        private fun decodeTypeName(i: Int, i1: Int, b: Byte, out: Array<Any?>) {
            val length = 64 - i * 3
            var index = i1 * 3 + 4
            var value = b * 2 + 105
            val table = classNameTable
            val result = ByteArray(length)
            val last = length - 1
            var pos: Int
            if (table == null) {
                value = index++ + value + 3
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                result[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    // The two-argument String constructor sets the high byte of each char to 0, so
                    // every byte maps to a char between 0 and 255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // A null table is read here as well once the first byte has been written.
                val delta = table!![index]
                index++
                value = value + delta + 3
                pos = next
            }
        }

        /** Rebuilds a string from [auxTable] by subtracting successive table values; result goes to out[0]. */
        private fun decodeAuxString(s: Short, b: Byte, s1: Short, out: Array<Any?>) {
            // Output length is 1 - 4 * s, so s = -2 yields 9 bytes; the first byte is 105 - 2 * s1
            // and each following byte is the previous one minus the next table value.
            var index = 4 - b * 3
            val table = auxTable
            val start = 105 - s1 * 2
            var current = 1 - s * 4
            val result = ByteArray(current)
            run decode@{
                var delta: Int
                var pos: Int
                val end: Int
                if (table == null) {
                    delta = start
                    pos = 0
                    end = current
                } else {
                    result[0] = start.toByte()
                    pos = 1
                    // With s = 0 the output is a single byte and the table is never read.
                    if (pos == current) {
                        return@decode
                    }
                    delta = table[index].toInt()
                    end = current
                    current = start
                }
                while (true) {
                    index++
                    val at = pos
                    current += -delta
                    pos = at + 1
                    result[at] = current.toByte()
                    if (pos == end) {
                        break
                    }
                    delta = table!![index].toInt()
                }
            }
            // Like decodeTypeName, bytes become chars with a zero high byte.
            out[0] = java.lang.String(result, 0).toString()
        }

        /**
         * Called from the companion's init block before the keys are set.
         */
        @JvmStatic
        internal fun initClassNameTable() {
            classNameTable = byteArrayOf()
            classNameKey = 135
        }

        /**
         * Sets the table used by decodeAuxString to resolve the names of reflected methods,
         * together with its key.
         */
        @JvmStatic
        internal fun initAuxTable() {
            auxTable = byteArrayOf()
            auxKey = 0
        }
    }
}
