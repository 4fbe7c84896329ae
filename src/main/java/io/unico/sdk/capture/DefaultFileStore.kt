/*
 * Implements FileStore with java.io: write overwrites file with the given text, and resolve
 * returns the child named name under file.
 */
package io.unico.sdk.capture

import java.io.File
import java.io.IOException
import kotlin.io.writeText

internal class DefaultFileStore : FileStore {
    @Throws(IOException::class)
    override fun write(file: File, name: String) {
        file.writeText(name)
    }

    override fun resolve(file: File, name: String): File = File(file, name)

}
