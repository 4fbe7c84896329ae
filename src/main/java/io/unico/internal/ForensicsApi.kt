/*
 * Declares the forensics service's HTTP endpoints for Retrofit as suspend functions, so each call
 * must run in a coroutine and either returns the parsed body or throws on a failed response.
 * Authorization yields an AuthSession, either from credentials or from a refresh token. Folder,
 * media and analysis calls are addressed by a folder_id or analyse_id path segment.
 */
package io.unico.internal

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import io.unico.liveness.sdk.customization.ABFlags
import io.unico.liveness.sdk.network.model.AddFolderResponse
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import io.unico.liveness.sdk.network.model.Media
import okhttp3.MultipartBody

public interface ForensicsApi {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root.
     */
    @GET("api/ab-testings-configs")
    suspend fun getAbConfigs(): ABFlags

    /**
     * CredentialsRequest is serialised by the configured converter. no-cache asks caches not to
     * reuse a stored reply.
     */
    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @POST("api/authorize/auth")
    suspend fun authorize(@Body body: CredentialsRequest): AuthSession

    /**
     * The caller builds the single part, including its form name and content.
     */
    @Multipart
    @POST("api/folders")
    suspend fun createFolder(@Part body: MultipartBody.Part): AddFolderResponse

    @GET("api/folders/{folder_id}/")
    suspend fun getFolder(@Path("folder_id") folderId: String): Folder

    @Multipart
    @POST("api/folders/{folder_id}/media")
    suspend fun uploadMedia(@Path("folder_id") folderId: String, @Part weight: MultipartBody.Part, @Part coords: MultipartBody.Part): List<Media>

    /**
     * Returns Unit, so the body of a successful response is discarded.
     */
    @POST("api/event_sessions")
    suspend fun createEventSession(@Body body: EventSessionRequest)

    @GET("api/folders/{folder_id}/media/")
    suspend fun listMedia(@Path("folder_id") folderId: String): List<Media>

    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @POST("api/folders/{folder_id}/analyses")
    suspend fun createAnalyses(@Path("folder_id") folderId: String, @Body body: AnalysesRequest): List<AnalysesResponse>

    @GET("api/analyses/{analyse_id}")
    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    suspend fun getAnalysis(@Path("analyse_id") analyseId: String): AnalysesResponse

    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @GET("api/folders/{folder_id}/analyses")
    suspend fun listAnalyses(@Path("folder_id") folderId: String): List<AnalysesResponse>

    /**
     * Returns Unit, so success is signalled only by the call not throwing.
     */
    @DELETE("api/folders/{folder_id}")
    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    suspend fun deleteFolder(@Path("folder_id") folderId: String)

    /**
     * The refresh token goes in the X-Forensic-Access-Token header, while RefreshRequest goes in
     * the JSON body.
     */
    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @POST("api/authorize/refresh")
    suspend fun refreshToken(@Header("X-Forensic-Access-Token") refreshToken: String, @Body request: RefreshRequest): AuthSession
}
