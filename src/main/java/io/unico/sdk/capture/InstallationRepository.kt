package io.unico.sdk.capture

/** Fetches this installation; the [DorothyActivity] it gives holds the installation id. */
interface InstallationRepository {
    suspend fun fetchInstallation(): DorothyActivity
}
