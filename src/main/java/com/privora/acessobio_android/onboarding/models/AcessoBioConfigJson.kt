/*
 * Maps a nested JSON configuration, read through Gson, onto client, host and project sections,
 * each held in its own nested class.
 */
package com.privora.acessobio_android.onboarding.models

import com.google.gson.annotations.SerializedName as DataKey

/**
 * Every property is nullable because Gson leaves a missing key as null. The field target puts each
 * key annotation on the backing field that Gson reads.
 */
data class AcessoBioConfigJson(
    @field:DataKey("client_info")
    val clientInfo: ClientInfo?,
    @field:DataKey("host_info")
    val hostInfo: HostInfo?,
    @field:DataKey("project_info")
    val projectInfo: ProjectInfo?
) {
    data class ClientInfo(
        @field:DataKey("android_client_info")
        val androidClientInfo: AndroidClientInfo?,
        @field:DataKey("mobilesdk_app_id")
        val mobilesdkAppId: String?
    ) {
        data class AndroidClientInfo(
            @field:DataKey("package_name")
            val packageName: String?
        )
    }

    /**
     * The JSON repeats a host_info key inside the host_info object.
     */
    data class HostInfo(
        @field:DataKey("host_info")
        val hostInfo: String?,
        @field:DataKey("host_key")
        val hostKey: String?
    )

    data class ProjectInfo(
        @field:DataKey("project_id")
        val projectId: String?,
        @field:DataKey("project_j_apikey")
        val projectJApikey: String?,
        @field:DataKey("project_number")
        val projectNumber: String?
    )
}
