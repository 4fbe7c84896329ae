package io.unico.sdk.capture

/** The key [PartitioningKeySource] gives and [RecordWriter] takes records under. */
interface PartitioningKey
