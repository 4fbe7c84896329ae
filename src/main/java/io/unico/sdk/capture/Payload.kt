package io.unico.sdk.capture

/** A payload a [PayloadMapper] maps. */
interface Payload
