package io.unico.sdk.capture

/** Fetches the activity to show. */
interface DorothyActivitySource {
    suspend fun fetch(): DorothyActivity
}
