package io.unico.sdk.capture

/** Runs the capture core's work; the core takes it at construction (see UnicoCheckLoader). */
interface WorkRunner
