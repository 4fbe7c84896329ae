package io.unico.sdk.capture

/** The registered service an [ImplementationModeAdapter] gives the [ImplementationMode] of (ImplementationModeProvider looks it up). */
interface ImplementationModeService
