/*
 * Turns uploaded and total counts for one media item into UploadingMedia statuses for a status
 * callback.
 */
package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest.AnalysisStatus
import io.unico.liveness.sdk.core.model.OzAbstractMedia

/**
 * Reports upload progress of one media item as an [AnalysisStatus.UploadingMedia] status.
 */
internal class UploadProgressForwarder(
    private val onStatus: (AnalysisStatus) -> Unit,
    private val media: OzAbstractMedia,
    private val position: Int,
    private val items: List<OzAbstractMedia>,
) : (Int, Int) -> Unit {
    override fun invoke(uploaded: Int, total: Int) {
        // For example, position 1 in a 3-item list with uploaded 50 and total 100 sends
        // UploadingMedia(media, 1, 3, 50, 100).
        onStatus(AnalysisStatus.UploadingMedia(media, position, items.size, uploaded, total))
    }
}
