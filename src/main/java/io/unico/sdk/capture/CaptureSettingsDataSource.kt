package io.unico.sdk.capture

/** The settings data source a [CaptureRepositoryImpl] is built with (resolved from the registry); callers use no members of it. */
interface CaptureSettingsDataSource
