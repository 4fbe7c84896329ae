package io.unico.internal

import gc.a_2
import gc.b_2
import gc.f_2
import gc.i
import gc.k_2
import gc.l_2
import gc.o_2
import gc.q_2
import gc.s_2
import io.unico.liveness.sdk.customization.ABFlags
import io.unico.liveness.sdk.network.model.AddFolderResponse
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import io.unico.liveness.sdk.network.model.Media
import okhttp3.MultipartBody

public interface ForensicsApi {

    @f_2("api/ab-testings-configs")
    suspend fun getAbConfigs(): ABFlags

    @k_2("Content-Type: application/json", "Cache-Control: no-cache")
    @o_2("api/authorize/auth")
    suspend fun authorize(@a_2 body: AuthRequest): AuthResponse

    @l_2
    @o_2("api/folders")
    suspend fun createFolder(@q_2 body: MultipartBody.Part): AddFolderResponse

    @f_2("api/folders/{folder_id}/")
    suspend fun getFolder(@s_2("folder_id") folderId: String): FolderResponse

    @l_2
    @o_2("api/folders/{folder_id}/media")
    suspend fun uploadMedia(@s_2("folder_id") folderId: String, @q_2 weight: MultipartBody.Part, @q_2 coords: MultipartBody.Part): List<Media>

    @o_2("api/event_sessions")
    suspend fun createEventSession(@a_2 body: EventSessionRequest)

    @f_2("api/folders/{folder_id}/media/")
    suspend fun listMedia(@s_2("folder_id") folderId: String): List<Media>

    @k_2("Content-Type: application/json", "Cache-Control: no-cache")
    @o_2("api/folders/{folder_id}/analyses")
    suspend fun createAnalyses(@s_2("folder_id") folderId: String, @a_2 body: AnalysesRequest): List<AnalysesResponse>

    @f_2("api/analyses/{analyse_id}")
    @k_2("Content-Type: application/json", "Cache-Control: no-cache")
    suspend fun getAnalysis(@s_2("analyse_id") analyseId: String): AnalysesResponse

    @k_2("Content-Type: application/json", "Cache-Control: no-cache")
    @f_2("api/folders/{folder_id}/analyses")
    suspend fun listAnalyses(@s_2("folder_id") folderId: String): List<AnalysesResponse>

    @b_2("api/folders/{folder_id}")
    @k_2("Content-Type: application/json", "Cache-Control: no-cache")
    suspend fun deleteFolder(@s_2("folder_id") folderId: String)

    @k_2("Content-Type: application/json", "Cache-Control: no-cache")
    @o_2("api/authorize/refresh")
    suspend fun refreshToken(@i("X-Forensic-Access-Token") refreshToken: String, @a_2 request: RefreshRequest): AuthResponse
}
