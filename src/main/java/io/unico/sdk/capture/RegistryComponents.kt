package io.unico.sdk.capture

/**
 * Names [CaptureRegistry] registers its components under: each is the type its factory builds
 * (SelfieSessionSupplier, TrimMemoryFactory, CurrentDrawableFactory, SelectHandleFactory,
 * CaptureStateProvider).
 */
typealias SelfieSessionComponent = SelfieSession
typealias MemoryComponent = TrimMemory
typealias DrawableComponent = CurrentDrawable
typealias SelectionComponent = SelectHandle
typealias StateComponent = HandleCapture
