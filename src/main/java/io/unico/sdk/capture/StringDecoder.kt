/*
 * Turns encoded constants into strings and supplies capture texts and default map entries. The
 * top-level shiftDecode and blockDecode rebuild strings char by char, and addDefaults uses them to
 * fill four map entries only where a key is absent. decodeName, and the companion's invoke and
 * buildString, build the member names used to find helper methods by reflection; each Method is
 * looked up once and kept in ReflectionCache.methodCache under a fixed int key shared by every
 * call site. Called as a function, StringDecoder's companion returns the RegisteredComponent found
 * through ServiceLocator, while each instance returns its CaptureTextConfig texts, falling back to
 * decodeChars output when a text is null. Every decode steps pairs of counters modulo 128, and
 * their parity picks between code paths, so all these functions share unsynchronized mutable
 * state.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Byte deltas read by decodeName: each byte after the first is the previous byte plus the next
 * entry of this array.
 */
private var nameBytes: ByteArray? = byteArrayOf()
private var nameSeed: Int = 112
/**
 * shiftDecode and blockDecode step decodeCounter and decodeParity. Each new value is taken modulo
 * 128 from the other, so both stay in 0..127.
 */
private var decodeCounter: Int = 0
private var decodeParity: Int = 1
/**
 * addDefaults and putIfMissing step this pair in the same way.
 */
private var fillCounter: Int = 0
private var fillParity: Int = 1
/**
 * Passed as the second argument of the per-char mapping method in shiftDecode.
 */
private var charKey: Int = -1693364083
/**
 * Source of blockDecode's subkey schedule. Each entry is passed through a reflective one-int
 * method before use.
 */
private var keyTable: IntArray? = intArrayOf()

// Shifts every char by the offset, maps it through a reflectively resolved method,
// then optionally rotates and reverses the result.
private fun shiftDecode(offset: Int, encoded: String, reverse: Boolean, rotation: Int, length: Int): String {
  // The counter plus a constant, reduced modulo 128, becomes the new parity, and its low bit picks
  // the branch.
  val guard = decodeCounter + 79
  decodeParity = guard % 128
  if (guard % 2 == 0) {
    throw NullPointerException()
  }
  // source is indexed up to length - 1, so encoded needs at least length chars.
  val source = encoded.toCharArray()
  // state.index is the loop cursor and state.current the char being decoded. The reflective
  // advance call reads and updates this same object.
  val state = ShiftCipherState()
  // result is a var because the reverse step below swaps in a new array.
  var result = CharArray(length)
  state.index = 0
  while (state.index < length) {
    val index = state.index
    state.current = source[index]
    // Adds offset to the code point and truncates to 16 bits: offset 3 on code 65 gives 68. This
    // value is then replaced by the mapped char below.
    val shifted = (offset + state.current.code).toChar()
    result[index] = shifted
    val mapped = try {
      // Because of the fixed cache key, the class load and getMethod run only for the first char
      // of the first call. Every later char and call reuses the stored Method.
      val methodCache = ReflectionCache.methodCache
      var method = methodCache[1734737886]
      if (method == null) {
        // The loadClass arguments are computed from framework values at lookup time. The sign
        // expression yields -1, 0 or 1, so the char argument is 1 minus that sign.
        val first = 1359 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val second = (ViewConfiguration.getScrollBarSize() shr 8) + 51
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val cls = ReflectionCache.loadClass(
          first, second,
          (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
        ) as Class<*>
        // The name comes from decodeName. The method must be static and take two ints, since it is
        // invoked with a null receiver.
        method = cls.getMethod(decodeName(15, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        methodCache[1734737886] = method
      }
      (method as Method).invoke(null, shifted.code, charKey) as Char
    } catch (e: Throwable) {
      // Method.invoke wraps anything the target throws in InvocationTargetException. Rethrowing
      // its cause hands callers the original exception, or the throwable itself when there is no
      // cause.
      throw e.cause ?: e
    }
    result[index] = mapped
    try {
      val methodCache = ReflectionCache.methodCache
      // state.index is never incremented in this function. This call, given state twice, is what
      // moves the cursor, so the loop ends only through it.
      var advance = methodCache[2129394492]
      if (advance == null) {
        advance = (ReflectionCache.loadClass(
          View.MeasureSpec.getSize(0) + 3225,
          36 - (android.os.Process.myTid() shr 22),
          (28787 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
        // The reverse loop below uses the same cache key, so whichever site runs first stores the
        // Method for both.
        methodCache[2129394492] = advance
      }
      (advance as Method).invoke(null, state, state)
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
    decodeCounter = (decodeParity + 39) % 128
  }
  // Rotates left by rotation places. For length 5 and rotation 2, "abcde" becomes "cdeab": chars
  // from index rotation onward move to the front, and the first rotation chars go to the end.
  if (rotation > 0) {
    state.rotation = rotation
    // Rotation is done from a snapshot copy, because copying within result would overwrite chars
    // still to be moved. rotation must not exceed length.
    val n = CharArray(length); System.arraycopy(result, 0, n, 0, length)
    System.arraycopy(n, 0, result, length - state.rotation, state.rotation)
    System.arraycopy(n, state.rotation, result, 0, length - state.rotation)
  }
  // reversed[index] takes result[length - index - 1], so for length 3 "abc" becomes "cba".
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
      // The cursor again advances only through the cached reflective call below.
      reversed[index] = result[length - index - 1]
      try {
        val methodCache = ReflectionCache.methodCache
        var advance = methodCache[2129394492]
        if (advance == null) {
          // These arguments matter only if this site fills the cache before the forward loop does.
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
  // state.left and state.right hold the two 32-bit halves of the current block. state.index is the
  // position in encoded and is moved by the reflective advance call.
  val state = BlockCipherState()
  val block = CharArray(4)
  // Each encoded int carries two 16-bit chars, so the buffer holds two chars per int before it is
  // cut to length.
  val output = CharArray(encoded.size * 2)
  // keyTable is mapped entry by entry through a reflective one-int method. Only the size of this
  // mapped copy is used, to size the schedule.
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
  // keyTable must be non-null here. The rounds read schedule indices 0 to 17, so it needs at least
  // 18 entries.
  val scheduleLength = keys!!.size
  val schedule = IntArray(scheduleLength)
  // The table is mapped a second time through the same cached Method, and this copy fills the
  // schedule.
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
  // Each block reads position and position + 1, so encoded.size is expected to be even.
  while (state.index < encoded.size) {
    val position = state.index
    val word = encoded[position]
    // Splits a word into its high and low 16 bits. 0x00410042 gives block[0] = 0x0041 and block[1]
    // = 0x0042, and the half rebuilt below is 0x00410042 again.
    block[0] = (word shr 16).toChar()
    block[1] = word.toChar()
    block[2] = (encoded[position + 1] shr 16).toChar()
    block[3] = encoded[position + 1].toChar()
    state.left = (block[0].code shl 16) + block[1].code
    state.right = (block[2].code shl 16) + block[3].code
    // prepareKeys runs on the schedule before the rounds and again after each block is written, so
    // any change it makes carries into the next block.
    BlockCipherState.prepareKeys(schedule)
    // Each round XORs the left half with that round's subkey and passes it through roundFunction.
    // The result is combined with the state reflectively to form the new right half, and the old
    // right half moves to the left.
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
      // The halves swap only after the new value is computed, since that computation reads state.
      state.left = state.right
      state.right = next
    }
    val left = state.left
    val right = state.right
    // After 16 rounds the halves are swapped back and XORed with schedule[16] and schedule[17],
    // the last two subkeys.
    val newRight = left xor schedule[16]
    state.right = newRight
    val newLeft = right xor schedule[17]
    state.left = newLeft
    // Each 32-bit half yields two chars, high 16 bits first. toChar keeps only the low 16 bits of
    // each shifted value.
    block[0] = (newLeft ushr 16).toChar()
    block[1] = newLeft.toChar()
    block[2] = (newRight ushr 16).toChar()
    block[3] = newRight.toChar()
    BlockCipherState.prepareKeys(schedule)
    // Output starts at twice the block's start index, so the block starting at int 2k fills chars
    // 4k to 4k + 3.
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
  // Only the first length chars are returned, which drops any trailing chars of the last block.
  return String(output, 0, length)
}

/**
 * Adds four entries to map, each key and value decoded and interned. Values already present are
 * kept, and the same map instance is returned.
 */
fun addDefaults(map: MutableMap<String, String>): Map<String, String> {
  fillCounter = (fillParity + 3) % 128
  val key1 = shiftDecode(
    Color.rgb(0, 0, 0) + 16777390, "", true,
    (ViewConfiguration.getLongPressTimeout() shr 16) + 4,
    KeyEvent.getDeadChar(0, 0) + 12
  ).intern()
  // The first three values come from blockDecode. The fourth value and all four keys come from
  // shiftDecode; only the fourth value skips reversal.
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
  // The fill counters are stepped again on exit, with the parity check shown.
  val guard = fillCounter + 109
  fillParity = guard % 128
  if (guard % 2 == 0) {
    throw NullPointerException()
  }
  return map
}

/**
 * Adds key only when it is absent. A key already in the map keeps its value, even a different one,
 * so calling addDefaults twice changes nothing the second time.
 */
private fun putIfMissing(map: MutableMap<String, String>, key: String, t: String) {
  if (!map.containsKey(key)) {
    fillCounter = (fillParity + 41) % 128
    map[key] = t
  }
  // Runs whether or not the key was added, so the counter sequence does not depend on map
  // contents.
  fillParity = (fillCounter + 53) % 128
}

// Builds a reflective member name from the seed bytes.
private fun decodeName(seed: Short, index: Int, lengthSeed: Short): String {
  // The first byte is seed + 107. Each later byte adds the next nameBytes entry to the previous
  // byte, and the first read is at 4 - index * 4, because position is incremented before use.
  var current = seed + 107
  val table = nameBytes
  var position = 3 - index * 4
  // The size is 1 - 2 * lengthSeed. Every call here passes lengthSeed 0, so the name is one byte
  // and the table is never read.
  val size = 1 - lengthSeed * 2
  val bytes = ByteArray(size)
  val last = size - 1
  // When nameBytes is null the first byte is shifted by last. With size 1 that shift is zero.
  if (table == null) {
    current += last
  }
  var i = 0
  while (true) {
    position++
    bytes[i] = current.toByte()
    if (i == last) {
      // ISO-8859-1 maps each byte to the char with code 0..255, so the name has exactly size
      // chars.
      return String(bytes, Charsets.ISO_8859_1)
    }
    i++
    current = table!![position] + current
  }
}

// The decoder object (the companion: a () -> Any? that yields the registered component) and the
// text decoder of a CaptureTextConfig, one class.
class StringDecoder(private val config: CaptureTextConfig) {
  /**
   * The companion is a function object: calling it runs invoke(), which returns the registered
   * component through activities. Its init sets the key data and char table before any decode call
   * reads them.
   */
  companion object : () -> Any? {
  // Encoded bytes from which the reflective method names are built.
  private var encodedBytes: ByteArray? = null
  private var keyBase: Int = 0
  // Stores the array of characters used for string decoding.
  private var charTable: CharArray? = null

  /**
   * stateA and stateB drive the branch choices in decode, and flagState and counter drive those in
   * invoke and activities. Every update is taken modulo 128.
   */
  private var stateA: Int = 0;
  private var stateB: Int = 1;
  private var flagState: Int = 0
  private var counter: Int = 1
  /**
   * initKeyData and initCharTable run first, so encodedBytes and charTable are set before invoke
   * or decode can read them. The counters are then reset to their starting values.
   */
  init {
    initKeyData()
    stateA = 0
    stateB = 1;
    flagState = 0;
    counter = 1
    initCharTable()
    val next = counter + 67;
    flagState = next % 128;
    if (next % 2 != 0) {
      throw NullPointerException()
    }
  }

  // Initialize the character table used for string decoding.
  internal fun initCharTable() {
    charTable = charArrayOf()
  }

  internal fun initKeyData() {
    encodedBytes = byteArrayOf()
    keyBase = 65
  }

  // Decodes the encrypted string and processes character manipulations; the result goes to objArr[0].
  @JvmStatic
  private fun decode(
    y: String?,
    z: Boolean,
    iArr: IntArray,
    objArr: Array<Any?>
  ) {
    var bytes: ByteArray? = null
    // The same step-and-parity pattern as the top-level decoders, on stateA and stateB.
    val step: Int = stateA + 15; stateB = step % 128
    // Converts input string 'y' into a byte array if not null.
    if (step % 2 == 0) {
      val unused = 82 / 0
      // y becomes bytes only when it is non-null. When y is null, the per-char transform is
      // skipped and only the table window, rotation, reversal and offset apply.
      if (y != null) {
        bytes = y.toByteArray(Charsets.ISO_8859_1)
      }
    } else if (y != null) {
      bytes = y.toByteArray(Charsets.ISO_8859_1)
    }
    // indexHolder is the shared cursor for the transform, reversal and offset loops. The
    // reflective advance call also receives it.
    val indexHolder = IndexHolder()
    // Extracts decoding parameters from the integer array.
    val locId = iArr[0]
    val charCount = iArr[1]
    val offset = iArr[2]
    val shiftValue = iArr[3]
    // Maps every char of the table through a reflectively loaded method.
    var setYLocal = charTable
    // Each char of charTable is mapped through a one-int reflective method into a fresh array, so
    // charTable itself stays unchanged.
    if (setYLocal != null) {
      val length = setYLocal.size
      val yLocalIntArray = CharArray(length)
      var i = 0
      while (i < length) {
        val tableStep = stateB + 51
        stateA = tableStep % 128
        if (tableStep % 2 != 0) {
          val c = setYLocal[i]
          val charValue = try {
            val osStringDecoder = arrayOf<Any?>(c.code)
            val cache = ReflectionCache.methodCache
            var b = cache[982032542]
            if (b == null) {
              val cls = ReflectionCache.loadClass(1212 - MotionEvent.axisFromString(""), Color.green(0) + 76, ExpandableListView.getPackedPositionType(0L).toChar()) as Class<*>
              val first: Byte = 0
              val second = (first + 2).toByte()
              val nameHolder = arrayOfNulls<Any>(1)
              // The four-argument invoke builds the method name. With a first argument of 0 the
              // name is a single char.
              invoke(first.toInt(), second.toInt(), (second - 2).toByte(), nameHolder)
              b = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
              cache.put(982032542, b)
            }
            (b as Method).invoke(null, *osStringDecoder) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          yLocalIntArray[i] = charValue
          i = i ushr 0
        } else {
          val c = setYLocal[i]
          val charValue = try {
            val osStringDecoder = arrayOf<Any?>(c.code)
            val cache = ReflectionCache.methodCache
            var b = cache[982032542]
            if (b == null) {
              val cls = ReflectionCache.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16) + 1213, 76 - (ViewConfiguration.getFadingEdgeLength() shr 16), (ViewConfiguration.getTapTimeout() shr 16).toChar()) as Class<*>
              val first: Byte = 0
              val second = (first + 2).toByte()
              val nameHolder = arrayOfNulls<Any>(1)
              invoke(first.toInt(), second.toInt(), (second - 2).toByte(), nameHolder)
              b = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
              cache.put(982032542, b)
            }
            (b as Method).invoke(null, *osStringDecoder) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          yLocalIntArray[i] = charValue
          i++
        }
      }
      setYLocal = yLocalIntArray
    }
    // Extract a section of the character table.
    var extractedChars = CharArray(charCount)
    // The window from locId to locId + charCount must lie within the mapped table.
    System.arraycopy(setYLocal, locId, extractedChars, 0, charCount)
    // bytes must have at least charCount entries, one flag per decoded position.
    if (bytes != null) {
      val decodedChars = CharArray(charCount)
      indexHolder.index = 0
      var previous = '\u0000'
      // Apply custom key-based transformation to decode characters.
      while (true) {
        val pos = indexHolder.index
        if (pos >= charCount) {
          extractedChars = decodedChars
          break
        }
        // A byte of 1 at a position selects one two-int method, and any other value selects a
        // second. Both take the current char and the previously decoded char, so each output
        // depends on the one before it.
        if (bytes[pos].toInt() == 1) {
          val current = extractedChars[pos]
          val charValue = try {
            val abortingLayoutChanges = arrayOfNulls<Any>(2)
            abortingLayoutChanges[1] = previous.code
            abortingLayoutChanges[0] = current.code
            val cache = ReflectionCache.methodCache
            var b1 = cache[-1736198367]
            if (b1 == null) {
              val cls = ReflectionCache.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16) + 2946, 38 - (ViewConfiguration.getWindowTouchSlop() shr 8), (ViewConfiguration.getLongPressTimeout() shr 16).toChar()) as Class<*>
              val first: Byte = 0
              val second = (first + 1).toByte()
              val nameHolder = arrayOfNulls<Any>(1)
              invoke(first.toInt(), second.toInt(), (second - 1).toByte(), nameHolder)
              val name = nameHolder[0] as String
              b1 = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
              cache.put(-1736198367, b1)
            }
            (b1 as Method).invoke(null, *abortingLayoutChanges) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          decodedChars[pos] = charValue
        } else {
          val current = extractedChars[pos]
          val charValue = try {
            val abortingLayoutChanges = arrayOfNulls<Any>(2)
            abortingLayoutChanges[1] = previous.code
            abortingLayoutChanges[0] = current.code
            val cache = ReflectionCache.methodCache
            var b1 = cache[214171600]
            if (b1 == null) {
              val cls = ReflectionCache.loadClass(58 - (ViewConfiguration.getScrollBarSize() shr 8), 46 - View.combineMeasuredStates(0, 0), (12587 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()) as Class<*>
              b1 = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
              cache.put(214171600, b1)
            }
            (b1 as Method).invoke(null, *abortingLayoutChanges) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          decodedChars[pos] = charValue
        }
        // previous carries the decoded char to the next position. The reflective call below is the
        // only step that moves indexHolder.index, and so the only way the loop ends.
        previous = decodedChars[indexHolder.index]
        try {
          val yLocalArray2 = arrayOf<Any?>(indexHolder, indexHolder)
          val cache = ReflectionCache.methodCache
          var b2 = cache[-1749183908]
          if (b2 == null) {
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val minVolume = AudioTrack.getMinVolume()
            val cls = ReflectionCache.loadClass(2206 - currentThreadTimeMillis.compareTo(-1L), packedPositionForGroup.compareTo(0L) + 28, (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()) as Class<*>
            val first: Byte = 0
            val second = first
            val nameHolder = arrayOfNulls<Any>(1)
            invoke(first.toInt(), second.toInt(), second, nameHolder)
            b2 = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
            cache.put(-1749183908, b2)
          }
          (b2 as Method).invoke(null, *yLocalArray2)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }
    // Shift characters in the array if shiftValue is greater than 0.
    if (shiftValue > 0) {
      val shiftStep = stateB + 95
      stateA = shiftStep % 128
      if (shiftStep % 2 != 0) {
        val tempChars = CharArray(charCount)
        System.arraycopy(extractedChars, 1, tempChars, 0, charCount)
        System.arraycopy(tempChars, 0, extractedChars, charCount + shiftValue, shiftValue)
        System.arraycopy(tempChars, shiftValue, extractedChars, 1, charCount shl shiftValue)
      } else {
        // Rotates left: for charCount 5 and shiftValue 2, "abcde" becomes "cdeab" as the first
        // shiftValue chars move to the end. shiftValue must not exceed charCount.
        val tempChars = CharArray(charCount)
        System.arraycopy(extractedChars, 0, tempChars, 0, charCount)
        val splitIndex = charCount - shiftValue
        System.arraycopy(tempChars, 0, extractedChars, splitIndex, shiftValue)
        System.arraycopy(tempChars, shiftValue, extractedChars, 0, splitIndex)
      }
    }
    // Reverse the order of extractedChars if 'z' is true.
    if (z) {
      val reverseStep = stateB + 103
      stateA = reverseStep % 128
      val reversedChars: CharArray
      var l: Int
      if (reverseStep % 2 == 0) {
        reversedChars = CharArray(charCount)
        l = 0
      } else {
        reversedChars = CharArray(charCount)
        l = 1
      }
      while (true) {
        indexHolder.index = l
        l = indexHolder.index
        if (l >= charCount) {
          break
        }
        val innerStep = stateA + 21
        stateB = innerStep % 128
        // Reads from the end, so with charCount 4 position 0 receives the last char.
        reversedChars[l] = extractedChars[charCount - l - 1]
        l++
      }
      extractedChars = reversedChars
    }
    // If offset is greater than 0, subtract it from each ASCII value in extractedChars.
    if (offset > 0) {
      // Subtracts iArr[2], the same value as offset, from every char: offset 1 turns 'B' into 'A'.
      var n = 0
      while (true) {
        indexHolder.index = n
        n = indexHolder.index
        if (n >= charCount) {
          break
        }
        val innerStep = stateB + 43
        stateA = innerStep % 128
        extractedChars[n] = (extractedChars[n].code - iArr[2]).toChar()
        n++
      }
    }
    // Convert decoded data back to a String and store it in objArr[0].
    var str = String(extractedChars)
    val tailStep = stateA + 79
    stateB = tailStep % 128
    // decode returns nothing, so the result goes out through objArr[0].
    objArr[0] = str
  }

  // Builds a string from the encoded byte table and stores it in objArr[0].
  private fun invoke(i: Int, i1: Int, b: Byte, objArr: Array<Any?>) {
    // Extracts the necessary offset for decoding.
    var j = 4 - b * 2
    // Builds i * 4 + 1 bytes. The first is i1 + 65, and each later byte subtracts the next
    // encodedBytes entry, starting at 4 - 2 * b. Every call here passes i = 0, so the name is one
    // char and the table is not read.
    val size = i * 4 + 1
    val bytes = encodedBytes
    var key = i1 + 65
    val b2 = ByteArray(size)

    var k: Int
    if (bytes == null) {
      key = -key + j++
      k = 0
    } else {
      k = 0
    }
    while (true) {
      val m = k + 1
      b2[k] = key.toByte()
      if (m == size) {
        objArr[0] = String(b2, Charsets.ISO_8859_1)
        return
      }
      val delta = bytes!![j]
      j++
      key = -delta + key
      k = m
    }
  }

  /**
   * Returns the registered component through activities. The parity of counter + 85 picks the
   * branch.
   */
  override fun invoke(): Any {
    val i = counter + 85
    flagState = i % 128
    if (i % 2 == 0) {
      val g = activities
      val next = flagState + 95
      counter = next % 128
      if (next % 2 != 0) {
        return g
      }
      throw NullPointerException()
    }
    activities
    throw NullPointerException()
  }

  // Looks up the registered component and throws CaptureException when none is registered.
  val activities: Component
  get() {
    // Looks up RegisteredComponent through ServiceLocator. Both branches perform the same lookup.
    val i = counter + 33
    flagState = i % 128
    val obj: Any?
    if (i % 2 != 0) {
      obj = ServiceLocator.find(RegisteredComponent::class)
      val unused = 0 / 0
    } else {
      obj = ServiceLocator.find(RegisteredComponent::class)
    }
    // When nothing is registered, the CaptureException message is the component's qualified name
    // followed by a text decoded by decode.
    if (obj == null) {
      val name = RegisteredComponent::class.qualifiedName
      val intArray = IntArray(0)
      val objArr = arrayOfNulls<Any>(1)
      decode(null, true, intArray, objArr)
      throw CaptureException(name + (objArr[0] as String).intern())
    }
    val component = obj as RegisteredComponent
    val next = flagState + 99
    counter = next % 128
    if (next % 2 != 0) {
      return component
    }
    throw NullPointerException()
  }

        /**
         * keyBytes supplies the deltas buildString subtracts when it builds member names.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        private val keyOffset = 78
        /**
         * When stateBytes is set, decodeChars reads its chars from it; when it is null,
         * decodeChars reads shortTable instead.
         */
        private var stateBytes: ByteArray? = null
        private var decodeCounter = 0
        private var decodeParity = 1
        private var accessCounter = 0
        private var accessParity = 1
        /**
         * modeKey is passed to the reflective append method. countKey and offsetKey go to the
         * count and index methods, and are also XORed with a fixed 64-bit constant and truncated
         * to Int before use in arithmetic.
         */
        private var modeKey = -1631604667
        private var countKey = 1711669580
        private var offsetKey = -843132576
        private var shortTable = ShortArray(0)

        // Decodes an encoded string through reflectively resolved helpers and stores it in out[0].
        @JvmStatic
        private fun decodeChars(countSeed: Int, offset: Int, mode: Int, xorKey: Byte, shift: Short, out: Array<Any?>) {
            // The whole body is wrapped so that an exception thrown by any reflective call
            // surfaces as its cause.
            try {
                val state = DecodeState()
                val builder = StringBuilder()
                var countMethod = ReflectionCache.methodCache[-1088808784]
                if (countMethod == null) {
                    val cls = ReflectionCache.resolveClass(
                        1151 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        ExpandableListView.getPackedPositionGroup(0L) + 62,
                        (15669 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                    ) as Class<*>
                    val nameLength: Byte = 5
                    val nameOffset = (nameLength - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                    countMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[-1088808784] = countMethod
                }
                // The char count comes from a two-int method applied to countSeed and countKey. A
                // result of -1 means the count is instead read from a table below.
                var count = (countMethod as Method).invoke(null, countSeed, countKey) as Int
                val useTable: Int
                // Only the -1 case sets useTable. That flag also adds one to the start index
                // further down.
                if (count == -1) {
                    val base = decodeCounter
                    val first = base + 29
                    decodeParity = first % 128
                    val second = base + 95
                    decodeParity = second % 128
                    useTable = 1
                } else {
                    useTable = 0
                }
                if (useTable != 0) {
                    val check = decodeParity + 21
                    decodeCounter = check % 128
                    if (check % 2 != 0) {
                        throw NullPointerException()
                    }
                    // stateBytes is first mapped byte by byte through a reflective one-int method,
                    // but only whether the mapped copy is null decides the next step.
                    var bytes = stateBytes
                    if (bytes != null) {
                        val length = bytes.size
                        val transformed = ByteArray(length)
                        var i = 0
                        while (i < length) {
                            val step = decodeParity + 93
                            decodeCounter = step % 128
                            if (step % 2 != 0) {
                                var byteMethod = ReflectionCache.methodCache[-420608873]
                                if (byteMethod == null) {
                                    val cls = ReflectionCache.resolveClass(
                                        2837 - KeyEvent.getModifierMetaStateMask().toByte(),
                                        27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                        (12529 - (Process.myPid() shr 22)).toChar()
                                    ) as Class<*>
                                    val nameLength: Byte = 0
                                    val nameOffset = nameLength
                                    val name = arrayOfNulls<Any>(1)
                                    buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                                    byteMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionCache.methodCache[-420608873] = byteMethod
                                }
                                transformed[i] = (byteMethod as Method).invoke(null, bytes[i].toInt()) as Byte
                                i = i ushr 1
                                continue
                            }
                            var byteMethod = ReflectionCache.methodCache[-420608873]
                            if (byteMethod == null) {
                                val classId = 2838 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectionCache.resolveClass(
                                    classId,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 27,
                                    ((Process.myPid() shr 22) + 12529).toChar()
                                ) as Class<*>
                                val nameLength: Byte = 0
                                val nameOffset = nameLength
                                val name = arrayOfNulls<Any>(1)
                                buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                                byteMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache[-420608873] = byteMethod
                            }
                            transformed[i] = (byteMethod as Method).invoke(null, bytes[i].toInt()) as Byte
                            i++
                        }
                        bytes = transformed
                    }
                    // The table path takes one entry, XORs it with the constant and truncates it
                    // to a byte, then adds the transformed countKey and truncates again. The
                    // resulting count lies in -128..127.
                    if (bytes != null) {
                        val table = stateBytes
                        var indexMethod = ReflectionCache.methodCache[-1088808784]
                        if (indexMethod == null) {
                            val cls = ReflectionCache.resolveClass(
                                1151 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                -16777154 - Color.rgb(0, 0, 0),
                                (Drawable.resolveOpacity(0, 0) + 15669).toChar()
                            ) as Class<*>
                            val nameLength: Byte = 5
                            val nameOffset = (nameLength - 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                            indexMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-1088808784] = indexMethod
                        }
                        val index = (indexMethod as Method).invoke(null, offset, offsetKey) as Int
                        count = ((table!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                                (countKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                    } else {
                        count = ((shortTable[offset + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()].toLong()
                                xor 0x24b86a7566065f57L).toInt().toShort() +
                                (countKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                    }
                }
                // A count of zero or less leaves the builder empty, so out[0] receives an empty
                // string.
                if (count > 0) {
                    val step = decodeCounter + 89
                    decodeParity = step % 128
                    val start = if (step % 2 == 0) {
                        offset shl count shl 2 shl (offsetKey.toLong() or 0x24b86a7566065f57L).toInt()
                    } else {
                        offset + count - 2 + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()
                    }
                    // Chars are read backwards from this start index, with state.index decreasing
                    // by one per char.
                    state.index = start + if (useTable == 0) 0 else 1
                    var appendMethod = ReflectionCache.methodCache[-773666553]
                    if (appendMethod == null) {
                        val cls = ReflectionCache.resolveClass(
                            2917 - Gravity.getAbsoluteGravity(0, 0),
                            Process.getGidForName("") + 30,
                            (31083 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                        ) as Class<*>
                        val nameLength: Byte = 1
                        val nameOffset = (nameLength - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                        appendMethod = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methodCache[-773666553] = appendMethod
                    }
                    // The first char comes from a four-argument reflective method that sets
                    // state.current and returns the builder it appends to.
                    val target = (appendMethod as Method).invoke(null, state, mode, modeKey, builder)
                    (target as StringBuilder).append(state.current)
                    // Each char is derived from the one before it, so previous must be set before
                    // the loop.
                    state.previous = state.current
                    var bytes = stateBytes
                    if (bytes != null) {
                        val entry = decodeParity + 45
                        decodeCounter = entry % 128
                        val length = bytes.size
                        val decoded = ByteArray(length)
                        var i = if (entry % 2 != 0) 1 else 0
                        while (i < length) {
                            decoded[i] = (bytes[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            i++
                        }
                        val exit = decodeParity + 13
                        decodeCounter = exit % 128
                        bytes = decoded
                    }
                    // hasBytes chooses between reading stateBytes and reading shortTable for every
                    // char of the loop.
                    val hasBytes = bytes != null
                    state.count = 1
                    while (state.count < count) {
                        val loopStep = decodeCounter + 33
                        decodeParity = loopStep % 128
                        if (!hasBytes) {
                            // Each later char is previous + ((value + shift) xor xorKey), with the
                            // sum first truncated to the table's width. For example, previous 65,
                            // value 3, shift 2 and xorKey 1 give 65 + (5 xor 1) = 69.
                            val value = (shortTable[state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                            state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (stateBytes!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                    }
                }
                // With a count of 1, only the first char is returned.
                out[0] = builder.toString()
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        // Builds a short method name from the key bytes and stores it in out[0].
        @JvmStatic
        private fun buildString(start: Int, lengthFactor: Byte, positionFactor: Short, out: Array<Any?>) {
            // length is lengthFactor * 4 + 1. Every call passes lengthFactor 0, so a single byte
            // computed as 110 - start is written and keyBytes is not read.
            val length = lengthFactor * 4 + 1
            var value = 110 - start
            var position = positionFactor * 2 + 4
            val bytes = keyBytes
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            if (bytes == null) {
                val previousPosition = position
                index = 0
                position++
                value = last - previousPosition
            } else {
                index = 0
            }
            // Each later byte subtracts the next keyBytes entry from the running value, and
            // ISO-8859-1 turns every byte into one char.
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = bytes!![position]
                position++
                value -= delta
            }
        }
  }

    // Returns the configured text, or a built-in default when none is set.
    fun decodeFirst(): String {
        // Returns config.getPrimaryText() when it is set. Otherwise a default is decoded with
        // decodeChars and interned, so equal results share one String instance. The parity of
        // accessParity + 9 picks the branch.
        val entry = accessParity + 9
        accessCounter = entry % 128
        if (entry % 2 == 0) {
            var text = config.getPrimaryText()
            if (text == null) {
                val step = accessCounter + 79
                accessParity = step % 128
                // The five decodeChars arguments are constants adjusted by framework values. Each
                // sign expression yields -1, 0 or 1.
                val seed = -24092 - (ViewConfiguration.getTouchSlop() shr 8)
                val offset = 1413968379 - (ViewConfiguration.getTapTimeout() shr 16)
                val threadTime = SystemClock.currentThreadTimeMillis()
                val mode = 122032445 - threadTime.compareTo(-1L)
                val xorKey = (MotionEvent.axisFromString("") + 1).toByte()
                val shift = (105 - ((Process.getThreadPriority(0) + 20) shr 6)).toShort()
                val out = arrayOfNulls<Any>(1)
                decodeChars(seed, offset, mode, xorKey, shift, out)
                text = (out[0] as String).intern()
            }
            val exit = accessCounter + 41
            accessParity = exit % 128
            if (exit % 2 == 0) {
                52 / 0
            }
            return text
        }
        config.getPrimaryText()
        throw NullPointerException()
    }

    // Returns the configured text, or a built-in default when none is set.
    fun decodeSecond(): String {
        // Follows the same pattern as decodeFirst, with its own constants and getSecondaryText,
        // and with the parity taken from accessCounter + 37.
        val entry = accessCounter + 37
        accessParity = entry % 128
        if (entry % 2 != 0) {
            var text = config.getSecondaryText()
            if (text == null) {
                val seed = -24092 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                val offset = View.resolveSizeAndState(0, 0, 0) + 1413968442
                val elapsed = SystemClock.elapsedRealtime()
                val mode = elapsed.compareTo(0L) + 122032449
                val maxVolume = AudioTrack.getMaxVolume()
                val xorKey = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
                val length = PointF.length(0.0f, 0.0f)
                val shift = ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 37).toShort()
                val out = arrayOfNulls<Any>(1)
                decodeChars(seed, offset, mode, xorKey, shift, out)
                text = (out[0] as String).intern()
            }
            val exit = accessParity + 121
            accessCounter = exit % 128
            if (exit % 2 == 0) {
                return text
            }
            throw NullPointerException()
        }
        config.getSecondaryText()
        throw NullPointerException()
    }

    // Returns the configured text, or a built-in default when none is set.
    fun decodeThird(): String {
        val entry = accessParity + 3
        accessCounter = entry % 128
        // Unlike the other two accessors, decodeThird reads the config text on every path, with no
        // branch on counter parity.
        var text = config.getTertiaryText()
        if (text == null) {
            val step = accessParity + 73
            accessCounter = step % 128
            val seed = -24092 - Color.red(0)
            val offset = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1413968329
            val mode = 122032435 - KeyEvent.normalizeMetaState(0)
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val xorKey = (packedPosition.compareTo(0L) + 1).toByte()
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val shift = (-59 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeChars(seed, offset, mode, xorKey, shift, out)
            text = (out[0] as String).intern()
        }
        return text
    }
}
