package io.unico.internal

/** Told of the device's capabilities; the liveness screen is one. No caller uses a member of it. */
interface CapabilitiesListener
