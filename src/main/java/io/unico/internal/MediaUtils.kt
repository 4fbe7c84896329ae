package io.unico.internal

import android.content.Context
import android.net.ConnectivityManager
import android.util.Size
import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.roundToInt

/** Helpers of the liveness screen for captured media. */
internal object MediaUtils {
    /** The longer side of a frame handed to the analysis. */
    private const val ANALYSIS_LONG_SIDE = 320

    private val gson = Gson()

    @JvmStatic
    fun gson(): Gson = gson

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Hex digest of the file's bytes with the named algorithm. */
    @JvmStatic
    fun fileHash(file: File, algorithm: String = "SHA-256"): String {
        val digest = MessageDigest.getInstance(algorithm)
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** The size keeps its aspect ratio with its longer side brought down to 320 pixels. */
    @JvmStatic
    fun toAnalysisSize(size: Size): Size {
        val longSide = max(size.width, size.height)
        if (longSide <= ANALYSIS_LONG_SIDE) {
            return size
        }
        val scale = ANALYSIS_LONG_SIDE.toFloat() / longSide
        return Size((size.width * scale).roundToInt(), (size.height * scale).roundToInt())
    }
}
