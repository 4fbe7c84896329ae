package io.unico.sdk.capture

/** A dependency a [DefaultCaptureComponent] is built with (CaptureComponentModule; PointerIconResolver resolves it). */
open class ComponentDependency
