package io.unico.sdk.capture

/** The local data source a [CaptureRepositoryImpl] is built with (resolved from the registry); callers use no members of it. */
interface CaptureLocalDataSource
