package io.unico.liveness.sdk.analysis

import io.unico.internal.launchCancelable
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.model.Media

/**
 * Media to send to the analysis server: [run] creates a folder with the folder metadata, uploads
 * every media into it and tells the listener the progress, the uploaded media or the failure.
 */
class AnalysisRequest private constructor(
    val media: List<OzAbstractMedia>,
    val folderMeta: Map<String, String>
) {

    fun run(listener: AnalysisListener): Cancelable {
        val service = OzLivenessSDK.service
        val upload: suspend () -> List<Media> = {
            val folderId = service.addFolderInternal(folderMeta).folderId ?: throw OzException()
            media.flatMapIndexed { position, item ->
                listener.onStatusChange(AnalysisStatus.UploadingMedia(item, position, media.size, 0, 100))
                val uploaded = service.uploadMediaInternal(folderId, item) { _, progress ->
                    listener.onStatusChange(
                        AnalysisStatus.UploadingMedia(item, position, media.size, progress.toInt(), 100)
                    )
                }
                listOfNotNull(uploaded)
            }
        }
        return launchCancelable(OzLivenessSDK.coroutineScope, upload, object : StatusListener<List<Media>> {
            override fun onSuccess(data: List<Media>) = listener.onSuccess(data)

            override fun onError(e: OzException) = listener.onError(e)
        })
    }

    class Builder {
        private val media = ArrayList<OzAbstractMedia>()
        private val folderMeta = LinkedHashMap<String, String>()

        fun uploadMedia(media: OzAbstractMedia): Builder = apply { this.media.add(media) }

        /** Entries without a value are left out. */
        fun addFolderMeta(meta: Map<String, String?>): Builder = apply {
            meta.forEach { (key, value) -> if (value != null) folderMeta[key] = value }
        }

        fun build(): AnalysisRequest = AnalysisRequest(media.toList(), folderMeta.toMap())
    }

    /** Told how an AnalysisRequest goes. */
    interface AnalysisListener {
        fun onStatusChange(status: AnalysisStatus)

        fun onSuccess(result: List<Media>)

        fun onError(error: OzException)
    }

    sealed class AnalysisStatus {
        /** Media [position] of [count] is being uploaded: [uploaded] of [total] (percent). */
        class UploadingMedia(
            val media: OzAbstractMedia,
            val position: Int,
            val count: Int,
            val uploaded: Int,
            val total: Int
        ) : AnalysisStatus()
    }
}
