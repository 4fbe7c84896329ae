package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

public data class CaptureState(
  private val primary: PrimaryData?,
  private val secondary: SecondaryData?
) {
  public fun toMap(): Map<String, Any?> = mapOf(
      decodeString("", false, intArrayOf()).intern() to primary?.toMap(),
      decodeString("", false, intArrayOf()).intern() to secondary?.toMap()
      )

  override fun toString(): String =
      decodeString("", false, intArrayOf()).intern() + primary.toString() +
      decodeString("", true, intArrayOf()).intern() + secondary + ""

  companion object {
    private val keyBytes: ByteArray? = ByteArray(0)

    private val keySeed: Int = 81

    private val encodedChars: CharArray? = CharArray(0)

    // Decodes an obfuscated string; the per-character transforms are loaded reflectively.
    private fun decodeString(
      str: String?,
      reversed: Boolean,
      params: IntArray
    ): String {
      val bytes = str?.toByteArray(charset(""))
      val cursor = DecodeCursor()
      val offset: Int = params[0]
      val length: Int = params[1]
      val shift: Int = params[2]
      val rotation: Int = params[3]

      var source = encodedChars
      if (source != null) {
        val mapped = CharArray(source.size)
        for (i in source.indices) {
          mapped[i] = try {
            var method: Any? = ReflectionHelper.methodCache.get(982032542)
            if (method == null) {
              val timeout = ViewConfiguration.getZoomControlsTimeout()
              val loaded = ReflectionHelper.loadClass(
                  1214 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                  Color.green(0) + 76,
                  (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()) as Class<*>
              method = loaded.getMethod(decodeName(2, 0, 0.toByte()), Int::class.javaPrimitiveType)
              ReflectionHelper.methodCache.put(982032542, method)
            }
            (method as Method).invoke(null, source[i].code) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        source = mapped
      }

      var result = CharArray(length)
      System.arraycopy(source, offset, result, 0, length)

      if (bytes != null) {
        val decoded = CharArray(length)
        cursor.index = 0
        var previous = '\u0000'
        while (cursor.index < length) {
          val index = cursor.index
          val character = result[index]
          if (bytes[index].toInt() != 1) {
            decoded[index] = try {
              var method: Any? = ReflectionHelper.methodCache.get(214171600)
              if (method == null) {
                val gidOffset = Process.getGidForName("") + 59
                val nanos = SystemClock.elapsedRealtimeNanos()
                val maxVolume = AudioTrack.getMaxVolume()
                val loaded = ReflectionHelper.loadClass(
                    gidOffset,
                    (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 45,
                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 12586).toChar()) as Class<*>
                method = loaded.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionHelper.methodCache.put(214171600, method)
              }
              (method as Method).invoke(null, character.code, previous.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          } else {
            decoded[index] = try {
              var method: Any? = ReflectionHelper.methodCache.get(-1736198367)
              if (method == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                val loaded = ReflectionHelper.loadClass(
                    2947 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    38 - View.MeasureSpec.getSize(0),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()) as Class<*>
                val first = (keySeed and 7).toByte()
                val second = (first - 1).toByte()
                val name = decodeName(first.toInt(), second.toInt(), second)
                method = loaded.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionHelper.methodCache.put(-1736198367, method)
              }
              (method as Method).invoke(null, character.code, previous.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          previous = decoded[cursor.index]
          // Advances the cursor.
          try {
            var method: Any? = ReflectionHelper.methodCache.get(-1749183908)
            if (method == null) {
              val loaded = ReflectionHelper.loadClass(
                  2205 - Color.argb(0, 0, 0, 0),
                  28 - TextUtils.getOffsetAfter("", 0),
                  (Process.myTid() shr 22).toChar()) as Class<*>
              method = loaded.getMethod(decodeName(0, 0, 0.toByte()), Any::class.java, Any::class.java)
              ReflectionHelper.methodCache.put(-1749183908, method)
            }
            (method as Method).invoke(null, cursor, cursor)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        result = decoded
      }

      if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(result, 0, copy, 0, length)
        val index: Int = length - rotation
        System.arraycopy(copy, 0, result, index, rotation)
        System.arraycopy(copy, rotation, result, 0, index)
      }

      if (reversed) {
        val reversedChars = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
          reversedChars[cursor.index] = result[length - cursor.index - 1]
          cursor.index++
        }
        result = reversedChars
      }

      if (shift > 0) {
        cursor.index = 0
        while (cursor.index < length) {
          result[cursor.index] = result[cursor.index] - params[2]
          cursor.index++
        }
      }

      return String(result)
    }

    // Builds a reflective method name from keyBytes.
    private fun decodeName(start: Int, offsetSeed: Int, lengthSeed: Byte): String {
      var position = 3 - offsetSeed * 3
      val length = 1 - lengthSeed * 2
      var value = start + 65
      val source = keyBytes
      val out = ByteArray(length)
      val last = length - 1
      var index = 0
      if (source == null) {
        value = -value + last
      }
      while (true) {
        position++
        out[index] = value.toByte()
        if (index == last) {
          return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
        }
        index++
        value = -source!![position] + value
      }
    }
  }
}
