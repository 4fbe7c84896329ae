package io.unico.sdk.capture

/** A state with two values, converted to a [TargetState] by [TargetStateMapper]. */
interface SourceState {
    fun primaryValue(): Any?

    fun secondaryValue(): Any?
}
