/*
 * Builds a CaptureResult by running the activity and picture providers at the same time, waiting
 * for both, then pairing the picture's two values with the activity's text.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class CaptureFlow(
    private val activityProvider: ActivityProvider,
    private val pictureProvider: PictureProvider
) : CaptureResultSource {

    // Starts both lookups concurrently, then combines their results.
    override suspend fun capture(): CaptureResult = coroutineScope {
        val activityDeferred = async { activityProvider.provideActivity() }
        val pictureDeferred = async { pictureProvider.providePicture() }

        // If either provider fails, coroutineScope cancels the other request and rethrows the
        // failure from capture.
        val activity = activityDeferred.await()
        val picture = pictureDeferred.await()

        val capturedPicture = CapturedPicture(picture.primaryValue(), picture.secondaryValue())
        CaptureResult(capturedPicture, activity.toText())
    }
}
