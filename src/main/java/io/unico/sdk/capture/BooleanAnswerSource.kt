package io.unico.sdk.capture

/** Gives a yes/no answer ([createDisplayContext]); null when it gives none. */
interface BooleanAnswerSource {
    fun setX(): Boolean?
}
