package io.unico.internal

import java.io.File

/** Hex digest of the file's bytes with the named algorithm (OzAbstractMedia.validate compares it). */
internal fun File.computeHash(algorithm: String): String = MediaUtils.fileHash(this, algorithm)
