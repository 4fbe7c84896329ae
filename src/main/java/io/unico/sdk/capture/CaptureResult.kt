package io.unico.sdk.capture

/**
 * The outcome of a liveness capture (Dorothy or FaceTec) that is handed to the capture listener.
 */
sealed class CaptureResult {

    /** The value stored under [key] ([CaptureResultMapper]); null where the result has none. */
    open fun valueFor(key: String): Any? = null

    /** What the device checks found ([TrackingResultListener]); null where the result has none. */
    open fun deviceReport(): DeviceReport? = null

    /** Where the capture was taken ([TrackingResultListener]); null where the result has none. */
    open fun locationReport(): LocationReport? = null

    /** A stored capture result: its fields by key, and the device and location reports. */
    class Fields(
        private val values: Map<String, Any?>,
        private val device: DeviceReport? = null,
        private val location: LocationReport? = null,
    ) : CaptureResult() {
        override fun valueFor(key: String): Any? = values[key]
        override fun deviceReport(): DeviceReport? = device
        override fun locationReport(): LocationReport? = location
    }

    /**
     * A liveness capture: the picture (base64) and its flags; a flag is null where the liveness data
     * or head rotation it comes from is.
     */
    data class Liveness(
        val pictureB64: String,
        val live: Boolean?,
        val rollOk: Boolean?,
        val yawOk: Boolean?,
        val success: Boolean?,
        val pitchOk: Boolean?,
        val finalFlag: Boolean?,
    ) : CaptureResult()

    /** The capture ended with an error; [code] is the SDK's error code. */
    data class Error(val code: Int) : CaptureResult()

    /** A captured picture with the text of the activity it was taken for (CaptureFlow). */
    data class Picture(val picture: CapturedPicture, val text: String) : CaptureResult()

    companion object {
        operator fun invoke(picture: CapturedPicture, text: String): CaptureResult = Picture(picture, text)
    }
}
