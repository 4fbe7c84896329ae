package io.unico.sdk.capture

/** The name [ThrowingSupplier] looks the capture module up by: [CaptureModule] itself. */
typealias CaptureModuleImpl = CaptureModule
