package io.unico.sdk.capture

/** The default [AutofillHints]. */
class DefaultAutofillHints : AutofillHints
