package io.unico.sdk.capture

/** Autofill hints made by [AutofillHintsFactory]; its users read no members of it. */
interface AutofillHints
