package io.unico.sdk.capture

/** The SDK's remote configuration: a text and its mapped values. */
class RemoteConfig(val text: String, val values: Map<*, *>)
