/*
 * Singleton supplier whose every invoke builds a fresh ScrollSearchComponent through create.
 */
package io.unico.sdk.capture

internal object OnScrollSearchFactory : () -> ScrollSearchComponent {
    fun create(): ScrollSearchComponent = ScrollSearchComponent()

    override fun invoke(): ScrollSearchComponent = create()
}
