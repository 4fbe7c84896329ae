package io.unico.liveness.sdk.network

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.google.gson.JsonPrimitive
import io.unico.internal.ErrorResponse
import io.unico.internal.ForensicsApi
import io.unico.internal.GsonProvider
import io.unico.internal.MediaUploadMetadataFactory
import io.unico.internal.ProgressRequestBody
import io.unico.internal.ServiceProvider
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.network.model.Media
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.HttpException

class OzForensicsService(
    private val config: OzConfig,
    private val scope: CoroutineScope,
    internal val serviceProvider: ServiceProvider,
    private val nativeLibWrapper: NativeLibWrapper,
    private val metadataEncoder: (String) -> String
) {

    companion object {
        internal var journalCounter = 0
        internal var traceCounter = 0
        private var separator = 0.toChar()
    }

    internal var api: ForensicsApi? = null
    internal var connection: OzConnection? = null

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
        val bytes = media.mediaFile.readBytes()
        val baseMetadata = MediaUploadMetadataFactory.create(!config.useMainCamera)
        val mediaName = media.mediaName
        val tags = listOf(media.tag?.value ?: "") + media.additionalTags

        val firstTagOut = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.lastIndexOf("", '0', 0) + 13, firstTagOut)
        val firstTag = (firstTagOut[0] as String).intern()
        val secondTagOut = arrayOfNulls<Any>(1)
        decodeString("", View.getDefaultSize(0, 0) + 20, secondTagOut)
        val secondTag = (secondTagOut[0] as String).intern()
        var videoTags: List<String>? = listOf(firstTag, secondTag)
        if (media.isVideo) {
            traceCounter = (journalCounter + 65) % 128
        } else {
            videoTags = null
        }
        val tagsMap = mapOf(mediaName to (tags + (videoTags ?: emptyList())))

        val metadataName = media.mediaName
        val metaData = media.metaData
        val extra = buildMap<String, Any> {
            val hash = media.hash
            if (hash != null) {
                val hashKeyOut = arrayOfNulls<Any>(1)
                decodeString("", KeyEvent.getModifierMetaStateMask().toByte() + 5, hashKeyOut)
                put((hashKeyOut[0] as String).intern(), hash)
            }
            val timeKeyOut = arrayOfNulls<Any>(1)
            decodeString("", 3 - Color.red(0), timeKeyOut)
            put((timeKeyOut[0] as String).intern(), Date().time / 31L * 31)
        }
        val metadata = baseMetadata.copy(
            mediaTags = tagsMap,
            mediaMetadata = mapOf(metadataName to (metaData + extra))
        )

        val json = GsonProvider.gson().toJsonTree(metadata).asJsonObject
        val sectionOut = arrayOfNulls<Any>(1)
        decodeText("", (Process.myTid() shr 22) + 51193, sectionOut)
        val mediaJson = json.getAsJsonObject((sectionOut[0] as String).intern())
            .getAsJsonObject(media.mediaName)
        val encodedKeyOut = arrayOfNulls<Any>(1)
        decodeString("", 3 - KeyEvent.normalizeMetaState(0), encodedKeyOut)
        mediaJson.add(
            (encodedKeyOut[0] as String).intern(),
            JsonPrimitive(metadataEncoder(json.toString()))
        )

        var uploaded: List<Media>?
        do {
            attempts++
            var result: Result<List<Media>?> = runCatching {
                val forensicsApi = obtainApi()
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
                forensicsApi.uploadMedia(token, filePart, metadataPart)
            }

            val error = result.exceptionOrNull()
            if (error != null) {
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
                    val errorResponse = response?.errorBody()?.string()?.let {
                        GsonProvider.gson().fromJson(it, ErrorResponse::class.java)
                    }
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
                    if (error.code() < 300 || error.code() == 401) {
                        throw error
                    }
                }
                result = Result.success(null)
            }

            uploaded = if (result.isFailure) {
                journalCounter = (traceCounter + 95) % 128
                null
            } else {
                result.getOrNull()
            }

            delay(config.uploadMediaSettings.attemptsTimeout)
            traceCounter = (journalCounter + 25) % 128
        } while (uploaded == null && attempts < config.uploadMediaSettings.attemptsCount)

        if (uploaded != null) {
            traceCounter = (journalCounter + 31) % 128
        }
        return uploaded?.firstOrNull()
    }

    /**
     * Api stored by this service; setting a non-null value updates the flags.
     */
    private var activeApi: ForensicsApi? = null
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
}
