package io.unico.internal

/** One result that ResultPollerTask fetches (JSON), by its id [wid]. */
internal data class JasmineResult(val wid: Long)
