package io.unico.sdk.capture

import java.io.File
import java.io.IOException
import la.h_2

internal class DefaultFileStore : FileStore {
    @Throws(IOException::class)
    override fun write(file: File, name: String) {
        h_2.f(file, name, null, 2, null)
    }

    override fun child(file: File, name: String): File = File(file, name)

}
