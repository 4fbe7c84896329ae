package io.unico.sdk.capture

/** Looked up in the registry by [DetectorInitializer]; [DetectionClient] awaits its detection. */
interface Detector {
    suspend fun detect(): DorothyActivity
}
