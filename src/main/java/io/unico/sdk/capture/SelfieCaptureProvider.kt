/*
 * Supplies a SelfieCapture by looking up a CaptureBackend in the ServiceLocator and wrapping it in
 * DefaultSelfieCapture; invoke just calls resolve. With no backend registered, resolve throws
 * CaptureException whose message is the backend's qualified name plus a decoded suffix. decrypt
 * rewrites a character buffer in place through two reflectively loaded methods, cached in
 * ReflectionCache after first lookup, and decodeName builds the first method's name from
 * nameBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0

internal object SelfieCaptureProvider : Function0<SelfieCapture> {

  private const val CIPHER_SEED = 2632383257562232932L

  private val nameBytes = byteArrayOf()

  fun resolve(): SelfieCapture {
    return ServiceLocator.getOrNull(CaptureBackend::class).let {
      if (it == null) {
        // Color.rgb(0, 0, 0) is opaque black, whose int value is -16777216, so key evaluates to 0.
        val key = -16777216 - Color.rgb(0, 0, 0)
        throw CaptureException(CaptureBackend::class.qualifiedName + decrypt("", key).intern())
      }
      DefaultSelfieCapture(
          it as CaptureBackend
      )
    }
  }

  override fun invoke(): SelfieCapture {
    return resolve()
  }

  // Decodes an obfuscated string; the first four characters of the buffer only seed the decoding.
  private fun decrypt(encoded: String?, key: Int): String {
    val chars = encoded?.toCharArray()
    val state = CipherState()
    val buffer = CipherState.prepare(CIPHER_SEED xor 0x6816e5e238159b44L, chars, key)
    state.position = 4
    // Nothing in this loop body except the second reflective call changes state.position, so
    // termination depends on that call.
    while (state.position < buffer.size) {
      val index = state.position
      state.offset = index - 4
      // Each character is mixed with one of the four leading seed characters chosen by index % 4.
      val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
      val offset = (index - 4).toLong()
      try {
        // The Method is looked up only on the first pass; later iterations and later calls reuse
        // the cached instance.
        var method = ReflectionCache.methods[1615051288]
        if (method == null) {
          val minVolume = AudioTrack.getMinVolume()
          val type = ReflectionCache.loadClass(
              479 - TextUtils.getOffsetBefore("", 0),
              TextUtils.getCapsMode("", 0, 0) + 53,
              ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 23105).toChar()
          ) as Class<*>
          val longType = java.lang.Long.TYPE
          // The target takes three primitive longs, matching mixed, offset and CIPHER_SEED passed
          // below.
          method = type.getMethod(decodeName(0, 0, 0), longType, longType, longType)
          ReflectionCache.methods[1615051288] = method
        }
        buffer[index] = (method as Method).invoke(null, mixed, offset, CIPHER_SEED) as Char
      } catch (e: Throwable) {
        // Reflection wraps thrown errors in InvocationTargetException, so the cause is rethrown to
        // surface the original; e itself is rethrown when there is no cause.
        throw e.cause ?: e
      }
      try {
        var method = ReflectionCache.methods[1760779253]
        if (method == null) {
          val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
          val uptime = SystemClock.elapsedRealtime()
          method = (ReflectionCache.loadClass(
              151 - TextUtils.indexOf("", '0'),
              43 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
              (59472 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar()
          ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
          ReflectionCache.methods[1760779253] = method
        }
        // Advances the decoding position
        (method as Method).invoke(null, state, state)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }
    // Drops the four seed characters, leaving buffer.size - 4 decoded characters.
    return String(buffer, 4, buffer.size - 4)
  }

  // Builds a method name from the embedded byte table, one byte per character.
  private fun decodeName(seed: Short, length: Byte, start: Int): String {
    // Each output byte is a running sum that starts at start * 4 + 106 and adds one source byte
    // per step.
    var value = start * 4 + 106
    val source = nameBytes
    // cursor is incremented before each read, so the first byte read from source is at index 4 -
    // seed * 3.
    var cursor = 3 - seed * 3
    // With length 0, size is 1 and the loop returns right after writing the first value, without
    // reading source.
    val size = length * 3 + 1
    val out = ByteArray(size)
    var written = 0
    while (true) {
      out[written++] = value.toByte()
      cursor++
      if (written == size) {
        // Masking with 0xff maps each byte to a char in 0..255, avoiding sign extension of
        // negative bytes.
        return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
      }
      value += source[cursor]
    }
  }
}
