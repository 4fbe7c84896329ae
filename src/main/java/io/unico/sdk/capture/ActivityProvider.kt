package io.unico.sdk.capture

/** Gives the liveness activity an [ActivityLoader] loads. */
fun interface ActivityProvider {
    suspend fun provide(): DorothyActivity

    /** The same activity, under the name CaptureFlow calls. */
    suspend fun provideActivity(): DorothyActivity = provide()
}
