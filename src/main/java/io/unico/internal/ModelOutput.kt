package io.unico.internal

/** A value that a multi-output model (MultiOutputImageModel) gives for one of its named outputs. */
interface ModelOutput
