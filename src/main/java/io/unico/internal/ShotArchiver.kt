package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Packs the photos of a one-shot capture into one zip of JPEGs (shot_0.jpg, shot_1.jpg, ...). */
internal object ShotArchiver {
    private const val JPEG_QUALITY = 95

    /** The zip in the capture folder, or null when it could not be written. */
    @JvmStatic
    fun createArchive(context: Context, shots: List<Bitmap>): File? = runCatching {
        val archive = FileManager.createFile(context, "shots_${System.currentTimeMillis()}.zip")
        ZipOutputStream(archive.outputStream()).use { zip ->
            shots.forEachIndexed { index, shot ->
                zip.putNextEntry(ZipEntry("shot_$index.jpg"))
                shot.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, zip)
                zip.closeEntry()
            }
        }
        archive
    }.getOrNull()
}
