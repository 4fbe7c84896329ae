package io.unico.sdk.capture

/** Component made by [CacheColorHintFactory]; its users read no members of it. */
class DefaultComponent
