package io.unico.internal

import android.content.Context
import java.io.File

/** Keeps captured media: moves a file out of the cache into the app's "liveness_media" folder. */
internal object MediaStorage {
    private const val FOLDER = "liveness_media"

    @JvmStatic
    fun store(context: Context, file: File): File {
        val folder = File(context.filesDir, FOLDER)
        folder.mkdirs()
        val target = File(folder, file.name)
        if (file.absolutePath == target.absolutePath) {
            return file
        }
        if (!file.renameTo(target)) {
            file.copyTo(target, overwrite = true)
            file.delete()
        }
        return target
    }
}
