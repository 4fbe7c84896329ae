package io.unico.sdk.capture

/** The key [drawChild] gives and [RecordWriter] takes records under. */
interface getRotationY
