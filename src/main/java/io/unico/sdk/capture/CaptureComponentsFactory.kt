/*
 * Gathers five capture dependencies from the ServiceLocator into a CaptureComponents, whether it
 * is invoked as a function or through create. Before any lookup, create decodes a message suffix
 * with decryptString. That decoder rebuilds each character through routines it finds by reflection
 * and caches in ReflectiveLoader.methodCache, and buildName supplies the name of one of them. A
 * missing dependency ends the call with a CaptureException that names its class.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal class CaptureComponentsFactory : Function0<CaptureComponents> {
  operator override fun invoke(): CaptureComponents {
    return create()
  }

  fun create(): CaptureComponents {
    val minVolume = AudioTrack.getMinVolume()
    // length is 1 minus the sign of the minimum volume: 0.0f gives 1, a positive value gives 0 and
    // a negative one gives 2.
    val length = 1 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
    val decrypted = arrayOfNulls<Any>(1)
    decryptString(
      "",
      length,
      decrypted
    )
    // The suffix is decoded once per call, before any lookup, so it is ready for whichever
    // exception is thrown.
    val missingSuffix = (decrypted[0] as String).intern()
    // Lookups run in a fixed order and the first missing type throws, so later types are never
    // checked. Each message is the type's simple name followed by the suffix.
    val service = (ServiceLocator.getOrNull(CaptureService::class)
      ?: throw CaptureException(CaptureService::class.simpleName + missingSuffix)) as CaptureService
    val repository = (ServiceLocator.getOrNull(CaptureRepository::class)
      ?: throw CaptureException(CaptureRepository::class.simpleName + missingSuffix)) as CaptureRepository
    val listener = (ServiceLocator.getOrNull(CaptureListener::class)
      ?: throw CaptureException(CaptureListener::class.simpleName + missingSuffix)) as CaptureListener
    val handler = (ServiceLocator.getOrNull(CaptureHandler::class)
      ?: throw CaptureException(CaptureHandler::class.simpleName + missingSuffix)) as CaptureHandler
    val store = (ServiceLocator.getOrNull(CaptureStore::class)
      ?: throw CaptureException(CaptureStore::class.simpleName + missingSuffix)) as CaptureStore
    return CaptureComponents(service, repository, listener, handler, store)
  }

  companion object {
    private const val CIPHER_KEY = -8310345940257532973L
    private val nameTable = byteArrayOf()

    // Decodes an obfuscated string; each character is resolved through a reflectively loaded routine.
    private fun decryptString(encrypted: String, length: Int, result: Array<Any?>) {
      val chars = encrypted.toCharArray()
      val state = XorCipherState()
      // prepare gets the key mixed with a second constant, plus the requested length. It returns
      // the working char array that the loop rewrites in place.
      val decoded = XorCipherState.prepare(CIPHER_KEY xor 0x6816e5e238159b44L, chars, length)
      // Characters 0 to 3 are never rewritten. The loop starts at 4 and mixes each later character
      // with one of them (index % 4); index 6, for example, is mixed with character 2.
      state.index = 4
      while (state.index < decoded.size) {
        val index = state.index
        val offset = index - 4
        // offset counts from the first rewritten character. It is stored in the state and passed
        // to the decode routine.
        state.offset = offset
        val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
        val methodCache = ReflectiveLoader.methodCache
        val decodedChar = try {
          // The decode routine is resolved once and then read from the shared cache under a fixed
          // key, so the class-loader arguments only matter on that first lookup.
          var decode: Any? = methodCache[1615051288]
          if (decode == null) {
            val loaderClass = ReflectiveLoader.loadClass(
              (android.os.Process.myTid() shr 22) + 479,
              52 - ExpandableListView.getPackedPositionChild(0L),
              (23105 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            buildName(0, 0, 0, name)
            val longType = Long::class.javaPrimitiveType
            decode = loaderClass.getMethod(name[0] as String, longType, longType, longType)
            methodCache[1615051288] = decode
          }
          (decode as Method).invoke(null, mixed, offset.toLong(), CIPHER_KEY) as Char
        } catch (e: Throwable) {
          // Method.invoke wraps whatever the routine throws, so the cause is rethrown in its
          // place, or the exception itself when it has none.
          throw e.cause ?: e
        }
        decoded[index] = decodedChar
        try {
          // Nothing in this loop increments state.index. This cached routine, given the state, is
          // what moves it on, so the loop would not end without it.
          var advance: Any? = methodCache[1760779253]
          if (advance == null) {
            advance = (ReflectiveLoader.loadClass(
              152 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
              43 - View.resolveSize(0, 0),
              ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 59471).toChar()
            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            methodCache[1760779253] = advance
          }
          (advance as Method).invoke(null, state, state)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      // The four leading characters are dropped, so the result is characters 4 onward.
      result[0] = String(decoded, 4, decoded.size - 4)
    }

    private fun buildName(sizeSeed: Byte, offsetSeed: Short, startSeed: Byte, result: Array<Any?>) {
      var value = 106 - startSeed * 3
      val table = nameTable
      // With all seeds 0, as decryptString passes them, size is 1, so the loop writes one byte and
      // returns before it reads nameTable. A larger size reads one table entry per further byte
      // and adds each to the running value.
      val size = 1 - sizeSeed * 2
      var tableIndex = 3 - offsetSeed * 4
      val bytes = ByteArray(size)
      val last = size - 1
      var index = 0
      while (true) {
        tableIndex++
        bytes[index] = value.toByte()
        if (index == last) {
          result[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        index++
        value += table[tableIndex]
      }
    }
  }
}
