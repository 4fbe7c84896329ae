package io.unico.sdk.capture

/** The registry, [SecurityServicesProvider], under the name [ImageProcessing] loads its modules by. */
typealias ImageProcessor = SecurityServicesProvider
