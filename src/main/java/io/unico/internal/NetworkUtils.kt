/*
 * Holds shared internal helpers: one Gson with media adapters, a Size swap, a regex extractor, a
 * file digest, a connectivity check, and a coroutine launcher that reports the outcome to a
 * StatusListener. Fixed text such as the pattern suffix, the digest algorithm and the service name
 * comes from decryptString. decryptString transforms each char through decodeChar, rotates the
 * result and may reverse it. decodeChar and advanceCharCursor resolve a static Method once and
 * keep it in ReflectionCache.methods under a fixed key.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.TextUtils
import android.util.Size
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException

import java.io.File
import java.lang.reflect.Method
import java.security.MessageDigest

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Key handed to the reflective character decoder used by decryptString.
private const val STRING_KEY = 281095954

// Byte table read by decodeName.
private val METHOD_NAME_DATA = byteArrayOf()

/**
 * Built once when the file's class is initialized and shared through getGson, so ErrorReporter
 * parses error bodies with the same adapters.
 */
private val gson: Gson = GsonBuilder()
    .registerTypeAdapter(OzAbstractMedia::class.java, MediaSerializer())
    .registerTypeAdapter(OzAbstractMedia::class.java, MediaDeserializer())
    .create()

internal fun getGson(): Gson {
    return gson
}

internal fun Size.swapDimensions(): Size {
    // Returns a new Size with the sides swapped, e.g. 640x480 gives 480x640.
    return Size(height, width)
}

internal fun String.matchPattern(input: String): String? {
    val suffix = decryptString(
        true,
        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 6,
        "",
        277 - View.MeasureSpec.makeMeasureSpec(0, 0),
        9 - TextUtils.getOffsetBefore("", 0)
    ).intern()
    // The receiver is the pattern's prefix. Returns group 1 of the first match, or null when
    // nothing matches or the pattern has no group 1.
    return Regex(this + suffix).find(input)?.groupValues?.getOrNull(1)
}

// Returns the digest of this file joined as text, or null when reading or hashing fails.
internal fun File.hash(
    algorithm: String = decryptString(
        false,
        TextUtils.getTrimmedLength("") + 3,
        "",
        265 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
        3 - Gravity.getAbsoluteGravity(0, 0)
    ).intern()
): String? {
    // runCatching turns an unknown algorithm or any read error into a null result.
    return runCatching {
        val bytes = MessageDigest.getInstance(algorithm).apply {
            // use closes the stream even when reading throws.
            inputStream().use { stream ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                // read returns -1 at end of stream, which NonNegativeCheck stops on. Only the
                // first bytesRead bytes of buffer are fed, since a short read leaves stale data
                // after them.
                generateSequence { stream.read(buffer) }
                    .takeWhile(NonNegativeCheck)
                    .forEach { bytesRead -> update(buffer, 0, bytesRead) }
            }
        }.digest()
        // ByteFormatter formats each digest byte and the pieces are joined with no separator.
        bytes.joinToString("", transform = ByteFormatter)
    }.getOrNull()
}

internal fun Context.isNetworkAvailable(): Boolean {
    val serviceName = decryptString(
        true,
        KeyEvent.getDeadChar(0, 0) + 12,
        "",
        (android.os.Process.myPid() shr 22) + 308,
        12 - Color.argb(0, 0, 0, 0)
    ).intern()
    val connectivityManager = getSystemService(serviceName) as ConnectivityManager

    // From API 23 the active network counts only if it has a Wi-Fi, cellular, Ethernet or
    // Bluetooth transport; any other transport gives false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
            else -> false
        }
    }

    // Below API 23 the older NetworkInfo check is used, and no active network gives false.
    val activeNetwork = connectivityManager.activeNetworkInfo ?: return false
    return activeNetwork.isConnected
}

// Runs block in this scope and reports its outcome to listener on coroutineContext.
internal fun <T> CoroutineScope.launchWithListener(
    block: suspend () -> T,
    listener: StatusListener<T>?,
    coroutineContext: CoroutineContext = Dispatchers.Main,
    errMapper: (Throwable) -> OzException = ExceptionMapper
): Cancelable {
    // block runs in this scope's context, and only the listener call moves to coroutineContext,
    // which is the main thread by default.
    val job = launch {
        // Failures of block go to ErrorReporter instead of the scope's exception handler;
        // runCatching also catches a CancellationException thrown by block.
        runCatching { block() }
            .onSuccess { res ->
                withContext(coroutineContext) {
                    listener?.onSuccess(res)
                }
            }
            .onFailure { throwable ->
                withContext(coroutineContext) {
                    ErrorReporter.report(listener, throwable, errMapper)
                }
            }
    }

    // cancel only cancels the job; the listener is not told of it here.
    return object : Cancelable { override fun cancel() = job.cancel() }
}

// Decodes an obfuscated string through the reflective helpers in ReflectionCache.
private fun decryptString(reverse: Boolean, shift: Int, data: String, offset: Int, length: Int): String {
    // Works in three passes: shift and decode each char, rotate left by shift, then reverse if
    // asked. The loops run to length rather than to the size of data, so data needs at least
    // length chars.
    val chars = data.toCharArray()
    val cursor = CharCursor()
    var out = CharArray(length)
    cursor.index = 0
    // This loop and the reverse loop end only when advanceCharCursor moves cursor.index to length.
    while (cursor.index < length) {
        val index = cursor.index
        cursor.current = chars[index]
        val shifted = (offset + cursor.current.code).toChar()
        out[index] = shifted
        out[index] = decodeChar(shifted.code, STRING_KEY)
        advanceCharCursor(cursor)
    }
    if (shift > 0) {
        cursor.shift = shift
        val copy = CharArray(length)
        System.arraycopy(out, 0, copy, 0, length)
        // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab"; shift must
        // not exceed length.
        System.arraycopy(copy, 0, out, length - cursor.shift, cursor.shift)
        System.arraycopy(copy, cursor.shift, out, 0, length - cursor.shift)
    }
    if (reverse) {
        val reversed = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val index = cursor.index
            // reversed[i] takes out[length - 1 - i], so the reversal applies after the rotation.
            reversed[index] = out[length - index - 1]
            advanceCharCursor(cursor)
        }
        out = reversed
    }
    return String(out)
}

/**
 * Maps one int together with the key through a static method with two int parameters, resolved
 * once and cached.
 */
private fun decodeChar(value: Int, key: Int): Char {
    try {
        val methods = ReflectionCache.methods
        var method = methods.get(-682669314)
        if (method == null) {
            val type = ReflectionCache.loadClass(
                View.resolveSizeAndState(0, 0, 0) + 2805,
                (48000 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                25 - (KeyEvent.getMaxKeyCode() shr 16)
            ) as Class<*>
            method = type.getMethod(decodeName(0, 0, -1), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            methods.put(-682669314, method)
        }
        return (method as Method).invoke(null, value, key) as Char
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * Passes cursor as both Object arguments of the resolved static method.
 */
private fun advanceCharCursor(cursor: CharCursor) {
    try {
        val methods = ReflectionCache.methods
        var method = methods.get(2117455044)
        if (method == null) {
            val type = ReflectionCache.loadClass(
                2424 - KeyEvent.normalizeMetaState(0),
                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                (ViewConfiguration.getLongPressTimeout() shr 16) + 34
            ) as Class<*>
            method = type.getMethod(decodeName(0, 1, -1), Any::class.java, Any::class.java)
            methods.put(2117455044, method)
        }
        (method as Method).invoke(null, cursor, cursor)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * With count 0, as in both calls here, length is 1, so it returns a single char of code 122 - seed
 * * 55 without reading data; seed 1 gives 67.
 */
private fun decodeName(count: Int, seed: Int, start: Int): String {
    val data = METHOD_NAME_DATA
    var value = 122 - seed * 55
    val length = count * 4 + 1
    var index = start + 4
    val bytes = ByteArray(length)
    val last = length - 1
    var position = 0
    while (true) {
        index++
        bytes[position] = value.toByte()
        if (position == last) {
            return asciiString(bytes)
        }
        val next = data[index]
        position++
        value += -next
    }
}

// Builds a string whose chars are the unsigned values of bytes.
internal fun asciiString(bytes: ByteArray): String {
    // Masking with 0xff maps signed bytes to 0..255, so byte -1 becomes char code 255.
    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
}
