package io.unico.sdk.capture

/** Loads the activity to show. */
interface DorothyActivityLoader {
    suspend fun load(): DorothyActivity
}
