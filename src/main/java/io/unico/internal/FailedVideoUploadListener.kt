package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.model.Media
import java.io.File

/**
 * Listens to the upload of a failed action's video (LivenessController.uploadFailedVideo): the
 * video file is removed once the upload ends; a failure is logged.
 */
internal class FailedVideoUploadListener(
    private val controller: LivenessController,
    private val video: File
) : AnalysisRequest.AnalysisListener {
    override fun onStatusChange(status: AnalysisRequest.AnalysisStatus) = Unit

    override fun onSuccess(result: List<Media>) {
        video.delete()
    }

    override fun onError(error: OzException) {
        video.delete()
        AnalyticsTracker.log("", error.message.orEmpty())
    }
}
