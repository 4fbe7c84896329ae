package io.unico.sdk.capture

/** An operation on an input [I] (may be null) giving an output [O], null when it has none. */
interface Operation<I, O> {
    fun execute(input: I?): O?
}
