package io.unico.sdk.capture

object UnicoCheckLoaderloadSdkInjections16 {

    @JvmStatic
    fun convert(state: SourceState): TargetState =
        TargetState(state.primaryValue(), state.secondaryValue())
}
