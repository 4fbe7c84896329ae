/*
 * Obtains a DorothyActivity by suspending on the injected ActivityProvider.
 */
package io.unico.sdk.capture

class ActivityLoader(
    private val provider: ActivityProvider
) {
    suspend fun load(): DorothyActivity = provider.provide()
}
