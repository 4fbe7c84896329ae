package io.unico.sdk.capture

/** The key [drawChild] gives and [onWindowStartingActionMode] takes records under. */
interface getRotationY
