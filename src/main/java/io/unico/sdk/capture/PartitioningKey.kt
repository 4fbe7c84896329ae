package io.unico.sdk.capture

/** The key [PartitioningKeySource] gives and [onWindowStartingActionMode] takes records under. */
interface PartitioningKey
