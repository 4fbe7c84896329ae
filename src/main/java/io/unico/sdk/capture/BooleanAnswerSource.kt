package io.unico.sdk.capture

/** Gives a yes/no answer ([BooleanAnswerStep]); null when it gives none. */
interface BooleanAnswerSource {
    fun setX(): Boolean?
}
