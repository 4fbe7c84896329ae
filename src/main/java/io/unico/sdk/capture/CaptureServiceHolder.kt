package io.unico.sdk.capture

/** Holds the registered [CaptureService] for the onboarding side (StrategyLookup builds it). */
class CaptureServiceHolder(val service: CaptureService)
