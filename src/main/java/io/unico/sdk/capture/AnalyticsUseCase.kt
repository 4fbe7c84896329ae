package io.unico.sdk.capture

/** The session's analytics use case, over an [AnalyticsTracker]. */
class AnalyticsUseCase(val tracker: AnalyticsTracker)
