package io.unico.sdk.capture

/**
 * A capture session's trace as [CaptureTraceCollector] reports it. The values the collector always
 * leaves unset (second, fourth, sixth, seventh, tenth) have no type that any file shows.
 */
data class SessionTrace(
    val message: TraceMessage?,
    val second: Any?,
    val onBoardingStartCause: String?,
    val fourth: Any?,
    val documentId: String?,
    val sixth: Any?,
    val seventh: Any?,
    val sdkCompatibility: SdkCompatibility,
    val environment: EnvironmentInfo,
    val tenth: Any?,
    val flagEnabled: Boolean,
    val frameStats: FrameStats,
    val elapsedFrames: Long?,
    val onBoardingContext: String?,
    val deliveryInfo: DeliveryInfo?,
    val sessionContext: SessionContext?,
    val events: List<TraceEvent>,
    val exitReasonInfo: ExitReasonInfo?,
)
