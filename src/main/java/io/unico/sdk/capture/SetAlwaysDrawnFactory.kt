/*
 * Builds a CaptureStore from a CaptureStoreSource registered in ServiceLocator, or throws
 * CaptureException when none is registered. The companion object assembles that exception's
 * message. decryptString turns a char array into text in two-char blocks, with each half-round
 * done by a method found through ReflectiveLoader and cached in its methodCache. A second cached
 * reflective call moves a shared BlockCipherState to the next block. buildName makes that call's
 * method name from seed bytes and nameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal class SetAlwaysDrawnFactory : Function0<CaptureStore> {
  /**
   * Lets the factory be passed wherever a no-argument function returning CaptureStore is expected;
   * each call runs create again.
   */
  operator override fun invoke(): CaptureStore {
    return create()
  }

  fun create(): CaptureStore {
    // Returns a new CaptureStore around the registered source; the cast cannot fail once the null
    // check passes, because the lookup is keyed by that class.
    val source = ServiceLocator.getOrNull(CaptureStoreSource::class)
    if (source != null) {
      return CaptureStore(source as CaptureStoreSource)
    }
    val name = CaptureStoreSource::class.simpleName
    // getThreadPriority gives -20..19, so adding 20 yields 0..39 and shifting right by 6 yields 0;
    // for example priority 0 gives 28 - (20 shr 6) = 28.
    val length = 28 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
    val decrypted = arrayOfNulls<Any>(1)
    decryptString(
      "",
      length,
      decrypted
    )
    // The message is the source's simple class name followed by the decoded text; intern returns
    // the pooled copy of that text.
    throw CaptureException(name + (decrypted[0] as String).intern())
  }

  companion object {
    private const val secondRoundKey = '\u1c99'
    private const val secondMixKey = '\u786d'
    private const val firstMixKey = '\uafb9'
    private const val firstRoundKey = '\u49f8'
    private val keyMask: Long = 0xfbafd38dcfab8954uL.toLong()
    private val nameTable = byteArrayOf()

    // Decodes an obfuscated string two characters at a time over 16 rounds; each half-round runs through a reflectively loaded routine.
    private fun decryptString(encrypted: String, length: Int, result: Array<Any?>) {
      val chars = encrypted.toCharArray()
      val state = BlockCipherState()
      val output = CharArray(chars.size)
      state.index = 0
      val block = CharArray(2)
      // Each pass reads chars[index] and chars[index + 1], so the input length must be even.
      while (state.index < chars.size) {
        var index = state.index
        block[0] = chars[index]
        index++
        block[1] = chars[index]
        // sum is added into both mixes and drops by 40503 after each of the 16 rounds, so every
        // round mixes with a different value.
        var sum = 58224
        for (round in 0 until 16) {
          val right = block[1]
          val left = block[0]
          val firstMix = (left.code + sum) xor
            ((left.code shl 4) + (firstMixKey.code.toLong() xor keyMask).toInt().toChar().code)
          val firstShift = left.code ushr 5
          val methodCache = ReflectiveLoader.methodCache
          val newRight = try {
            // Both half-rounds read and write the same cache key, so whichever runs first stores
            // the Method and later rounds skip the class load.
            var round: Any? = methodCache[-307286167]
            if (round == null) {
              val loaderClass = ReflectiveLoader.loadClass(
                3261 - View.resolveSize(0, 0),
                60 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                (ImageFormat.getBitsPerPixel(0) + 59900).toChar()
              ) as Class<*>
              val intType = Int::class.javaPrimitiveType
              round = loaderClass.getMethod("", intType, intType, intType, intType)
              methodCache[-307286167] = round
            }
            (round as Method).invoke(null, right.code, firstMix, firstShift, firstRoundKey.code) as Char
          } catch (e: Throwable) {
            // Reflection wraps the invoked method's exception, so its cause is rethrown when
            // present.
            throw e.cause ?: e
          }
          block[1] = newRight
          val currentLeft = block[0]
          val secondMix = (newRight.code + sum) xor
            ((newRight.code shl 4) + (secondMixKey.code.toLong() xor keyMask).toInt().toChar().code)
          val secondShift = newRight.code ushr 5
          val newLeft = try {
            var round: Any? = methodCache[-307286167]
            if (round == null) {
              val loaderClass = ReflectiveLoader.loadClass(
                ImageFormat.getBitsPerPixel(0) + 3262,
                60 - View.resolveSize(0, 0),
                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 59899).toChar()
              ) as Class<*>
              val intType = Int::class.javaPrimitiveType
              round = loaderClass.getMethod("", intType, intType, intType, intType)
              methodCache[-307286167] = round
            }
            (round as Method).invoke(null, currentLeft.code, secondMix, secondShift, secondRoundKey.code) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          // The new left half comes from the new right half, so the second call must run after the
          // first.
          block[0] = newLeft
          sum -= 40503
        }
        val blockIndex = state.index
        // Each block is written back at the same offset it was read from.
        output[blockIndex] = block[0]
        output[blockIndex + 1] = block[1]
        try {
          val methodCache = ReflectiveLoader.methodCache
          // The loop condition reads only state.index, and this call is the only step that can
          // change it, so the loop ends only when the call advances it.
          var advance: Any? = methodCache[-1228853181]
          if (advance == null) {
            val loaderClass = ReflectiveLoader.loadClass(
              Color.green(0) + 767,
              58 - KeyEvent.getModifierMetaStateMask().toByte(),
              (ViewConfiguration.getTapTimeout() shr 16).toChar()
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            buildName(0, 0, -1, name)
            advance = loaderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
            methodCache[-1228853181] = advance
          }
          (advance as Method).invoke(null, state, state)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      // Keeps only the first length chars of the output.
      result[0] = String(output, 0, length)
    }

    private fun buildName(sizeSeed: Byte, startSeed: Byte, offsetSeed: Short, result: Array<Any?>) {
      // The first byte is startSeed * 3 + 98, and each later byte subtracts the next nameTable
      // entry from the previous byte.
      var value = startSeed * 3 + 98
      var tableIndex = offsetSeed + 4
      val table = nameTable
      val size = sizeSeed * 3 + 1
      val bytes = ByteArray(size)
      val last = size - 1
      var index = 0
      while (true) {
        bytes[index] = value.toByte()
        // With sizeSeed 0 the size is 1, so the method returns after one byte and never reads
        // nameTable.
        if (index == last) {
          result[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        tableIndex++
        index++
        value = -table[tableIndex] + value
      }
    }
  }
}
