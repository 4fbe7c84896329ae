@file:JvmName("StringDecoder")

package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

private var nameBytes: ByteArray? = byteArrayOf()
private var nameSeed: Int = 112
private var decodeCounter: Int = 0
private var decodeParity: Int = 1
private var fillCounter: Int = 0
private var fillParity: Int = 1
private var charKey: Int = -1693364083
private var keyTable: IntArray? = intArrayOf()

// Shifts every char by the offset, maps it through a reflectively resolved method,
// then optionally rotates and reverses the result.
private fun shiftDecode(offset: Int, encoded: String, reverse: Boolean, rotation: Int, length: Int): String {
  val guard = decodeCounter + 79
  decodeParity = guard % 128
  if (guard % 2 == 0) {
    throw NullPointerException()
  }
  val source = encoded.toCharArray()
  val state = ShiftCipherState()
  var result = CharArray(length)
  state.index = 0
  while (state.index < length) {
    val index = state.index
    state.current = source[index]
    val shifted = (offset + state.current.code).toChar()
    result[index] = shifted
    val mapped = try {
      val methodCache = ReflectionCache.methodCache
      var method = methodCache[1734737886]
      if (method == null) {
        val first = 1359 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val second = (ViewConfiguration.getScrollBarSize() shr 8) + 51
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val cls = ReflectionCache.loadClass(
          first, second,
          (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
        ) as Class<*>
        method = cls.getMethod(decodeName(15, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        methodCache[1734737886] = method
      }
      (method as Method).invoke(null, shifted.code, charKey) as Char
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
    result[index] = mapped
    try {
      val methodCache = ReflectionCache.methodCache
      var advance = methodCache[2129394492]
      if (advance == null) {
        advance = (ReflectionCache.loadClass(
          View.MeasureSpec.getSize(0) + 3225,
          36 - (android.os.Process.myTid() shr 22),
          (28787 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
        methodCache[2129394492] = advance
      }
      (advance as Method).invoke(null, state, state)
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
    decodeCounter = (decodeParity + 39) % 128
  }
  if (rotation > 0) {
    state.rotation = rotation
    val n = CharArray(length); System.arraycopy(result, 0, n, 0, length)
    System.arraycopy(n, 0, result, length - state.rotation, state.rotation)
    System.arraycopy(n, state.rotation, result, 0, length - state.rotation)
  }
  if (reverse) {
    decodeCounter = (decodeParity + 75) % 128
    val reversed = CharArray(length)
    state.index = 0
    while (true) {
      val index = state.index
      if (index >= length) {
        decodeCounter = (decodeParity + 123) % 128
        result = reversed
        break
      }
      reversed[index] = result[length - index - 1]
      try {
        val methodCache = ReflectionCache.methodCache
        var advance = methodCache[2129394492]
        if (advance == null) {
          val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
          val first = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3225
          val second = 84 - AndroidCharacter.getMirror('0').code
          val elapsed = SystemClock.elapsedRealtime()
          advance = (ReflectionCache.loadClass(
            first, second,
            (28788 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar()
          ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
          methodCache[2129394492] = advance
        }
        (advance as Method).invoke(null, state, state)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }
  }
  return String(result)
}

// Feistel-style block decode: each pair of ints becomes four chars.
private fun blockDecode(encoded: IntArray, length: Int): String {
  val state = BlockCipherState()
  val block = CharArray(4)
  val output = CharArray(encoded.size * 2)
  var keys = keyTable
  if (keys != null) {
    decodeCounter = (decodeParity + 57) % 128
    val transformed = IntArray(keys.size)
    for (i in keys.indices) {
      val value = try {
        val methodCache = ReflectionCache.methodCache
        var method = methodCache[556071934]
        if (method == null) {
          val first = Color.green(0) + 1995
          val elapsed = SystemClock.elapsedRealtime()
          val cls = ReflectionCache.loadClass(
            first,
            28 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
            (TextUtils.indexOf("", '0', 0) + 51864).toChar()
          ) as Class<*>
          method = cls.getMethod(decodeName(1, 0, 0), Int::class.javaPrimitiveType)
          methodCache[556071934] = method
        }
        (method as Method).invoke(null, keys[i]) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      transformed[i] = value
    }
    decodeParity = (decodeCounter + 9) % 128
    keys = transformed
  }
  val scheduleLength = keys!!.size
  val schedule = IntArray(scheduleLength)
  var table = keyTable
  if (table != null) {
    val transformed = IntArray(table.size)
    decodeParity = (decodeCounter + 3) % 128
    for (i in table.indices) {
      val value = try {
        val methodCache = ReflectionCache.methodCache
        var method = methodCache[556071934]
        if (method == null) {
          val cls = ReflectionCache.loadClass(
            1995 - Color.alpha(0),
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 27,
            (51863 - TextUtils.indexOf("", "", 0, 0)).toChar()
          ) as Class<*>
          method = cls.getMethod(decodeName(1, 0, 0), Int::class.javaPrimitiveType)
          methodCache[556071934] = method
        }
        (method as Method).invoke(null, table[i]) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      transformed[i] = value
    }
    table = transformed
  }
  System.arraycopy(table, 0, schedule, 0, scheduleLength)
  state.index = 0
  while (state.index < encoded.size) {
    val position = state.index
    val word = encoded[position]
    block[0] = (word shr 16).toChar()
    block[1] = word.toChar()
    block[2] = (encoded[position + 1] shr 16).toChar()
    block[3] = encoded[position + 1].toChar()
    state.left = (block[0].code shl 16) + block[1].code
    state.right = (block[2].code shl 16) + block[3].code
    BlockCipherState.prepareKeys(schedule)
    for (round in 0 until 16) {
      state.left = state.left xor schedule[round]
      val mixed = BlockCipherState.roundFunction(state.left)
      val next = try {
        val methodCache = ReflectionCache.methodCache
        var method = methodCache[1314769320]
        if (method == null) {
          val cls = ReflectionCache.loadClass(
            2105 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            (ViewConfiguration.getLongPressTimeout() shr 16) + 39,
            TextUtils.indexOf("", "", 0).toChar()
          ) as Class<*>
          method = cls.getMethod(
            decodeName(0, 0, 0), Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
          )
          methodCache[1314769320] = method
        }
        (method as Method).invoke(null, state, mixed, state, state) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      state.left = state.right
      state.right = next
    }
    val left = state.left
    val right = state.right
    val newRight = left xor schedule[16]
    state.right = newRight
    val newLeft = right xor schedule[17]
    state.left = newLeft
    block[0] = (newLeft ushr 16).toChar()
    block[1] = newLeft.toChar()
    block[2] = (newRight ushr 16).toChar()
    block[3] = newRight.toChar()
    BlockCipherState.prepareKeys(schedule)
    val out = state.index
    output[out * 2] = block[0]
    output[out * 2 + 1] = block[1]
    output[out * 2 + 2] = block[2]
    output[out * 2 + 3] = block[3]
    try {
      val methodCache = ReflectionCache.methodCache
      var advance = methodCache[-686089221]
      if (advance == null) {
        val first = Color.alpha(0) + 58
        val second = AndroidCharacter.getMirror('0').code - 2
        val threadTime = SystemClock.currentThreadTimeMillis()
        advance = (ReflectionCache.loadClass(
          first, second,
          (12588 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
        methodCache[-686089221] = advance
      }
      (advance as Method).invoke(null, state, state)
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
  }
  return String(output, 0, length)
}

fun addDefaults(map: MutableMap<String, String>): Map<String, String> {
  fillCounter = (fillParity + 3) % 128
  val key1 = shiftDecode(
    Color.rgb(0, 0, 0) + 16777390, "", true,
    (ViewConfiguration.getLongPressTimeout() shr 16) + 4,
    KeyEvent.getDeadChar(0, 0) + 12
  ).intern()
  val value1 = blockDecode(intArrayOf(), Color.rgb(0, 0, 0) + 16777232).intern()
  putIfMissing(map, key1, value1)
  val key2 = shiftDecode(
    172 - ExpandableListView.getPackedPositionGroup(0L), "", true,
    7 - TextUtils.getTrimmedLength(""),
    14 - MotionEvent.axisFromString("")
  ).intern()
  val value2 = blockDecode(intArrayOf(), (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 6).intern()
  putIfMissing(map, key2, value2)
  val key3 = shiftDecode(
    168 - Drawable.resolveOpacity(0, 0), "", true,
    KeyEvent.getModifierMetaStateMask().toByte() + 4,
    (android.os.Process.myPid() shr 22) + 12
  ).intern()
  val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
  val value3 = blockDecode(
    intArrayOf(),
    17 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
  ).intern()
  putIfMissing(map, key3, value3)
  val key4 = shiftDecode(
    TextUtils.indexOf("", '0') + 177, "", true,
    4 - View.getDefaultSize(0, 0),
    7 - TextUtils.lastIndexOf("", '0')
  ).intern()
  val value4 = shiftDecode(
    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 145, "", false,
    1 - (ViewConfiguration.getWindowTouchSlop() shr 8),
    6 - TextUtils.indexOf("", '0', 0)
  ).intern()
  putIfMissing(map, key4, value4)
  val guard = fillCounter + 109
  fillParity = guard % 128
  if (guard % 2 == 0) {
    throw NullPointerException()
  }
  return map
}

private fun putIfMissing(map: MutableMap<String, String>, key: String, t: String) {
  if (!map.containsKey(key)) {
    fillCounter = (fillParity + 41) % 128
    map[key] = t
  }
  fillParity = (fillCounter + 53) % 128
}

// Builds a reflective member name from the seed bytes.
private fun decodeName(seed: Short, index: Int, lengthSeed: Short): String {
  var current = seed + 107
  val table = nameBytes
  var position = 3 - index * 4
  val size = 1 - lengthSeed * 2
  val bytes = ByteArray(size)
  val last = size - 1
  if (table == null) {
    current += last
  }
  var i = 0
  while (true) {
    position++
    bytes[i] = current.toByte()
    if (i == last) {
      return String(bytes, Charsets.ISO_8859_1)
    }
    i++
    current = table!![position] + current
  }
}
