package io.unico.sdk.capture

/** The flag [FetchFlagUseCase] read; null when it was never set. */
data class UseCaseResult(val flag: Boolean?)
