/*
 * Builds a CaptureResult.Liveness from a base64 picture and optional flag and liveness objects,
 * giving null for each field whose source object is null.
 */
package io.unico.sdk.capture

internal object LivenessResultMapper {
    @JvmStatic
    fun toCaptureResult(
        pictureB64: String,
        headRotation: HeadRotationFlags?,
        livenessCaptureResultData: LivenessCaptureResultData?
    ): CaptureResult {
        // Positional order matters: live, roll, yaw, success, pitch, then the dispatch value.
        // Swapping two Booleans would still compile.
        return CaptureResult.Liveness(
                pictureB64,
                livenessCaptureResultData?.isLive(),
                headRotation?.isRollOk(),
                headRotation?.isYawOk(),
                livenessCaptureResultData?.isSuccess(),
                headRotation?.isPitchOk(),
                headRotation?.let {
                    HeadRotationFlags.dispatch(arrayOf<Any>(it), 1659248538, -1659248538, System.identityHashCode(it)) as Boolean?
                }
        )
    }
}
