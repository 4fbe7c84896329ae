package io.unico.sdk.capture

/** The registered source an [ImplementationModeAdapter] gives the [ImplementationMode] of (ImplementationModeProvider looks it up). */
interface ImplementationModeSource
