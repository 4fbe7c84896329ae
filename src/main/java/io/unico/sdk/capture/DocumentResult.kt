package io.unico.sdk.capture

/** The result of a document submission ([DocumentResponseMapper]); no caller reads a member of it. */
interface DocumentResult
