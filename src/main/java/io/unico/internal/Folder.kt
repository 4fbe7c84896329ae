/*
 * Maps a snake_case JSON folder record through Gson, with SerializedName aliased as DataKey; the
 * JSON keys come from the annotations, so renaming a property leaves the wire format unchanged.
 */
package io.unico.internal

import io.unico.liveness.sdk.network.model.Media
import io.unico.liveness.sdk.network.model.MetaData
import com.google.gson.annotations.SerializedName as DataKey

// Serialized folder with its media, metadata and resolution state.
@Suppress("PropertyName")
class Folder {
    @JvmField @DataKey("resolution_comment") var comment: String? = null

    @JvmField @DataKey("resolution_time") var resolutionTime: String? = null

    @JvmField @DataKey("resolution_state_hash") var stateHash: String? = null

    @JvmField @DataKey("resolution_status") var status: String? = null

    @JvmField @DataKey("resolution_suggest") var suggestion: String? = null

    @JvmField @DataKey("is_archive") var isArchive: Boolean? = null

    @JvmField @DataKey("resolution_endpoint") var endpoint: String? = null

    @JvmField @DataKey("folder_id") var folderId: String? = null

    /**
     * Gson keeps this 0.0 initializer when time_created is absent, while the other fields stay
     * null.
     */
    @JvmField @DataKey("time_created") var createdTime: Double = 0.0

    @JvmField @DataKey("time_updated") var updatedTime: Double? = null

    @JvmField @DataKey("meta_data") var metaData: MetaData? = null

    /**
     * Gson reads and writes this private list reflectively under the media key.
     */
    @DataKey("media") private var media: MutableList<Media>? = null

}
