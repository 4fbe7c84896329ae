package io.unico.sdk.capture

/** The analytics tracker [CaptureFlowFactory] looks up in the [ServiceLocator]; no file calls a member of it. */
interface AnalyticsTracker
