package io.unico.sdk.capture

/** What [StepProvider] hands out, over the registered [StepSource]; callers use no members of it. */
interface StepSourceAccess
