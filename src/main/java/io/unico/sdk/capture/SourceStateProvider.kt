package io.unico.sdk.capture

class SourceStateProvider(
    private val source: DrawableStateSource
) : StateProvider {

    override val state: SourceState?
        get() = source.state
}
