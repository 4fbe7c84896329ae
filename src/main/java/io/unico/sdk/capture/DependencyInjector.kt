package io.unico.sdk.capture

/** A module of registrations ([SecurityModule]), under the name [CaptureInjections] builds it by. */
typealias DependencyInjector = SecurityModule
