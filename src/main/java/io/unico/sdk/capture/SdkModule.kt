package io.unico.sdk.capture

/** Creates the SDK's [EventTracker] (EventTrackerHolder.obtain). */
interface SdkModule {
    fun createTracker(): EventTracker
}
