package io.unico.sdk.capture

/** The [Component] that [StringDecoder] looks up in the registry (by this class). */
interface RegisteredComponent : Component
