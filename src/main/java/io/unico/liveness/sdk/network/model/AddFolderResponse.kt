package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** The answer of the analysis server's API to a new folder: the new folder's id (as in Folder). */
class AddFolderResponse(
    @SerializedName("folder_id") val folderId: String? = null
)
