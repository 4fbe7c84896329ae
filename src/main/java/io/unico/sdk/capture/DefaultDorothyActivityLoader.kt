/*
 * Loads Dorothy activity data by handing each load call to the source's fetch.
 */
package io.unico.sdk.capture

class DefaultDorothyActivityLoader(
    private val source: DorothyActivitySource,
) : DorothyActivityLoader {

    override suspend fun load() = source.fetch()

}
