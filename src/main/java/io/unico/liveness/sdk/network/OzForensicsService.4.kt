package io.unico.liveness.sdk.network

import android.text.TextUtils
import android.view.KeyEvent
import com.google.gson.JsonObject
import io.unico.internal.ForensicsApi
import io.unico.internal.MetadataBuilder
import io.unico.internal.ServiceContext
import io.unico.internal.ServiceUtils
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody
import okhttp3.RequestBody

class OzForensicsService(
    private val config: OzConfig,
    private val scope: CoroutineScope,
    internal val serviceContext: ServiceContext,
    private val nativeLibWrapper: NativeLibWrapper
) {

    internal var activeApi: ForensicsApi? = null

    private var api: ForensicsApi? = null

    fun addFolderAnalyzes(
        folderId: String,
        request: AnalysesRequest,
        listener: StatusListener<List<AnalysesResponse>>?
    ): Cancelable {
        val block: suspend () -> List<AnalysesResponse> = { addFolderAnalyzesInternal(folderId, request) }
        // Runs the block in the service scope and reports its outcome to the listener
        return ServiceUtils.dispatch(
            arrayOf<Any?>(scope, block, listener, null, null, 12, null),
            -745227485,
            745227485,
            12
        ) as Cancelable
    }

    internal suspend fun addFolderAnalyzesInternal(
        folderId: String,
        request: AnalysesRequest
    ): List<AnalysesResponse> {
        return requireApi().addFolderAnalyzes(folderId, request)
    }

    internal suspend fun addFolderInternal(metadata: Map<String, String>?): Any? {
        val gson = ServiceUtils.gson()
        val metadataJson: JsonObject? = gson.toJsonTree(MetadataBuilder.build(!config.useMainCamera)).asJsonObject
        if (metadataJson != null) {
            val keyHolder = arrayOfNulls<Any>(1)
            decodeString("", TextUtils.getCapsMode("", 0, 0) + 18917, keyHolder)
            val extras: JsonObject? = metadataJson.getAsJsonObject((keyHolder[0] as String).intern())
            // Caller-supplied entries are merged into the nested metadata object
            if (extras != null && metadata != null) {
                for ((key, value) in metadata) {
                    extras.addProperty(key, value)
                }
            }
        }
        val body = metadataJson.toString()
        val forensicsApi = requireApi()
        val nameHolder = arrayOfNulls<Any>(1)
        decryptString("", KeyEvent.getModifierMetaStateMask().toByte() + 8, nameHolder)
        val partName = (nameHolder[0] as String).intern()
        val requestBody = RequestBody.create(null, body)
        val part = MultipartBody.Part.createFormData(partName, null, wrapRequestBody(requestBody))
        return forensicsApi.addFolder(part)
    }
}
