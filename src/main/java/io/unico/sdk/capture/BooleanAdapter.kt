/*
 * Maps a body to a Boolean by ignoring the body and returning source's getFlag result.
 */
package io.unico.sdk.capture

internal class BooleanAdapter(
    private val source: FlagProvider,
) : Mapper<Void?, Boolean> {

    override fun map(body: Void?): Boolean {
        return source.getFlag()
    }
}
