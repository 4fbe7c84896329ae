package io.unico.sdk.capture

/** The name [RequestLauncher] gives the two-value text source: [StringResultSource] itself. */
typealias OutcomeRepository = StringResultSource
