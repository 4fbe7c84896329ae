package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/** Files of the liveness capture, in the app's cache folder "liveness". */
internal object FileManager {
    private const val FOLDER = "liveness"
    private const val JPEG_QUALITY = 95

    @JvmStatic
    fun createFile(context: Context, name: String): File {
        val folder = File(context.cacheDir, FOLDER)
        folder.mkdirs()
        return File(folder, name)
    }

    /** Saves the photos as one JPEG each; returns the first file, or null when nothing was saved. */
    fun saveImages(context: Context, images: List<Bitmap>): File? = runCatching {
        val stamp = System.currentTimeMillis()
        images.mapIndexed { index, image -> saveJpeg(createFile(context, "shot_${stamp}_$index.jpg"), image) }
            .firstOrNull()
    }.getOrNull()

    /** Saves a video's preview frame and returns its path. */
    @JvmStatic
    fun savePreview(context: Context, frame: Bitmap): String =
        saveJpeg(createFile(context, "preview_${System.currentTimeMillis()}.jpg"), frame).absolutePath

    private fun saveJpeg(file: File, image: Bitmap): File {
        file.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        return file
    }
}
