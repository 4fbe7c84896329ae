package io.unico.sdk.capture

/** The [StepSourceAccess] over the registered [StepSource]. */
class DisplayContext(val factory: StepSource) : StepSourceAccess
