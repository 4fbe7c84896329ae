package io.unico.sdk.capture

/** Gives the input a check reads. */
interface InputSource {
    fun read(): Any?
}
