/*
 * Holds six nullable string values for one capture and exposes them through accessors, equality,
 * hashing, a map and a text form. The map keys and the text labels are not stored as literals:
 * toMap and toString build each one on every call through decodeString or unscramble. Those
 * decoders find helper methods by reflection through MethodRegistry, cache each Method under a
 * fixed integer key, and get the member names from decodeName. The accessors, equals, hashCode,
 * toMap and toString all update the companion counters, which are static and shared by every
 * instance. The companion initializer runs initNameTable before anything can decode, so decodeName
 * always has a name table to read.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Values are kept in declaration order. The secondary constructor fills them as the location's
 * three values, then level, code and flag, so each position means that slot when built through it.
 */
class CaptureMetadata(
  private val first: String?,
  private val second: String?,
  private val third: String?,
  private val fourth: String?,
  private val fifth: String?,
  private val sixth: String?,
) {
  /** A liveness capture's metadata: its location's three values, the level, and the stored code and flag. */
  constructor(geolocation: Geolocation, level: Int, code: Int?, flag: String?) : this(
    geolocation.first, geolocation.second, geolocation.third, level.toString(), code?.toString(), flag,
  )

  /**
   * Everything here is static state shared by all instances, and the decoders and accessors change
   * it on each call.
   */
  companion object {
    // Byte table that decodeName walks to build reflective member names. It is assigned only by
    // initNameTable.
    private var nameTable: ByteArray? = null
    private var nameTableKey = 0
    // Decoder counters. Each update takes the other counter, adds a constant and keeps the result
    // mod 128, so values stay in 0..127. For example, decodeCounter 0 gives entry 75 and
    // decodeToggle 75.
    private var decodeCounter = 0
    private var decodeToggle = 1
    // Accessor counters, updated the same way by the accessors, equals, hashCode, toMap and
    // toString.
    private var accessCounter = 0
    private var accessToggle = 1
    // With both flags at their initial true, decodeString always takes the byte-input branch. The
    // chars and codes branches are reached only if useByteInput is cleared.
    private var useCharInput = true
    private var useByteInput = true
    // Lookup table that decodeString indexes by each input value. Before use it is mapped char by
    // char through a reflective helper.
    private var alphabet: CharArray? = charArrayOf()
    // Raw shift input. decodeString passes it through a reflective helper to get the value it adds
    // to or subtracts from each char.
    private var alphabetShift = 1717532176
    // Source chars for unscramble, which copies a slice of them after mapping each char through a
    // reflective helper.
    private var scrambledChars: CharArray? = charArrayOf()

    // Runs on first use of the companion, so nameTable is set before any decodeName call reads it.
    init {
      initNameTable()
    }

    /**
     * Decodes a string through the shifted alphabet, reading the encoded input
     * from [encoded] bytes, [text] chars or [codes].
     */
    private fun decodeString(codes: IntArray?, text: String?, offset: Int, encoded: String?, out: Array<Any?>) {
      // Advances the decoder counters before the input is read, so each decode call shifts the
      // shared state.
      val entry = decodeCounter + 75
      decodeToggle = entry % 128
      // The encoded argument becomes the byte input used by the default byte branch below.
      val bytes = encoded?.toByteArray(charset(""))
      val chars: CharArray?
      if (text != null) {
        val step = decodeToggle + 95
        decodeCounter = step % 128
        if (step % 2 != 0) {
          text.toCharArray()
          throw NullPointerException()
        }
        chars = text.toCharArray()
      } else {
        chars = null
      }
      // Index and length live in this shared object rather than local variables, because the
      // reflective step helper receives it and works on those same fields.
      val state = DecoderState()
      // Maps each alphabet char through a cached single-int helper and uses the mapped copy as the
      // lookup table. The static alphabet itself is never replaced.
      var table = alphabet
      if (table != null) {
        val length = table.size
        val mapped = CharArray(length)
        for (index in 0 until length) {
          val code = table[index]
          val mappedChar: Char
          try {
            val cache = MethodRegistry.cache
            var method = cache[-813560874]
            // The Method is resolved and stored only when the cache has no entry for this key, so
            // later calls skip the class load and name lookup.
            if (method == null) {
              val uptime = SystemClock.elapsedRealtime()
              val type = MethodRegistry.loadClass(
                uptime.compareTo(0L) + 2232,
                28 - ExpandableListView.getPackedPositionGroup(0L),
                ExpandableListView.getPackedPositionType(0L).toChar(),
              ) as Class<*>
              val zero: Byte = 0
              val name = arrayOfNulls<Any>(1)
              decodeName(zero, (zero.toInt() or 0x31).toByte().toInt(), zero.toInt(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache[-813560874] = method
            }
            mappedChar = (method as Method).invoke(null, code.code) as Char
          } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the target in an InvocationTargetException.
            // Rethrowing the cause lets callers see the original exception.
            throw e.cause ?: e
          }
          mapped[index] = mappedChar
        }
        table = mapped
      }
      val shiftValue: Int
      try {
        val cache = MethodRegistry.cache
        var method = cache[45616011]
        if (method == null) {
          val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
          val cpuTime = Process.getElapsedCpuTime()
          val type = MethodRegistry.loadClass(
            groupPosition.compareTo(0L) + 1477,
            cpuTime.compareTo(0L) + 33,
            (63797 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
          ) as Class<*>
          val zero: Byte = 0
          val name = arrayOfNulls<Any>(1)
          decodeName(zero, (zero.toInt() or 0x33).toByte().toInt(), zero.toInt(), name)
          method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
          cache[45616011] = method
        }
        // shiftValue is applied to every output char in all three input branches.
        shiftValue = (method as Method).invoke(null, alphabetShift) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      // The byte branch writes result[index] from a table entry chosen by an input byte, then
      // calls the step helper with state. The loop never changes state.index itself, so it ends
      // only when that helper moves the index to the length.
      if (useByteInput) {
        val step = decodeCounter + 25
        decodeToggle = step % 128
        state.length = bytes!!.size
        val result = CharArray(state.length)
        state.index = if (step % 2 == 0) 1 else 0
        while (true) {
          val index = state.index
          var length = state.length
          if (index >= length) {
            out[0] = String(result)
            return
          }
          val inner = decodeCounter + 111
          decodeToggle = inner % 128
          if (inner % 2 == 0) {
            length--
            result[index] = (table!![bytes[length ushr index] - offset].code + shiftValue).toChar()
            try {
              val cache = MethodRegistry.cache
              var method = cache[1223217429]
              if (method == null) {
                val type = MethodRegistry.loadClass(
                  2261 - ExpandableListView.getPackedPositionType(0L),
                  38 - TextUtils.indexOf("", '0', 0),
                  ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                ) as Class<*>
                val zero: Byte = 0
                val name = arrayOfNulls<Any>(1)
                decodeName(zero, (zero.toInt() or 0x35).toByte().toInt(), zero.toInt(), name)
                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache[1223217429] = method
              }
              (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          } else {
            length--
            result[index] = (table!![bytes[length - index] + offset].code - shiftValue).toChar()
            try {
              val cache = MethodRegistry.cache
              var method = cache[1223217429]
              if (method == null) {
                val type = MethodRegistry.loadClass(
                  2261 - TextUtils.getOffsetAfter("", 0),
                  KeyEvent.normalizeMetaState(0) + 39,
                  (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                ) as Class<*>
                val zero: Byte = 0
                val name = arrayOfNulls<Any>(1)
                decodeName(zero, (zero.toInt() or 0x35).toByte().toInt(), zero.toInt(), name)
                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache[1223217429] = method
              }
              (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          val tail = decodeToggle + 7
          decodeCounter = tail % 128
        }
      } else {
        // The int-codes branch also reads its input from the end. It increments its own index and
        // copies it into state each pass, so it calls no step helper.
        if (!useCharInput) {
          state.length = codes!!.size
          val result = CharArray(state.length)
          var index = 0
          while (true) {
            state.index = index
            index = state.index
            var length = state.length
            if (index >= length) {
              break
            }
            length--
            result[index] = (table!![codes[length - index] - offset].code - shiftValue).toChar()
            index++
          }
          out[0] = String(result)
          return
        }
        // The char-input branch reverses the order the same way. It subtracts offset from each
        // char code to index the table: offset 128 and a char with code 130 read table[2].
        state.length = chars!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (true) {
          val index = state.index
          var length = state.length
          if (index >= length) {
            out[0] = String(result)
            return
          }
          length--
          result[index] = (table!![chars[length - index].code - offset].code - shiftValue).toChar()
          try {
            val cache = MethodRegistry.cache
            var method = cache[1223217429]
            if (method == null) {
              val type = MethodRegistry.loadClass(
                (ViewConfiguration.getLongPressTimeout() shr 16) + 2261,
                View.combineMeasuredStates(0, 0) + 39,
                ExpandableListView.getPackedPositionGroup(0L).toChar(),
              ) as Class<*>
              val zero: Byte = 0
              val name = arrayOfNulls<Any>(1)
              decodeName(zero, (zero.toInt() or 0x35).toByte().toInt(), zero.toInt(), name)
              method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[1223217429] = method
            }
            (method as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
    }

    /**
     * Rebuilds a string from a slice of the scrambled chars: [params] holds the
     * start, count, shift and rotation; [pattern] selects the per-char transform.
     */
    private fun unscramble(pattern: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
      // The pattern string is turned into one byte per position. A byte equal to 1 picks one
      // pairwise transform, and any other value picks the second.
      var bytes: ByteArray? = null
      if (pattern != null) {
        val step = decodeCounter + 7
        decodeToggle = step % 128
        bytes = pattern.toByteArray(charset(""))
        val next = decodeCounter + 47
        decodeToggle = next % 128
      }
      val cursor = DecoderCursor()
      // params is read as start, count, shift and rotation, so it must have at least four entries.
      val start = params[0]
      val count = params[1]
      val shift = params[2]
      val rotation = params[3]
      var source = scrambledChars
      if (source != null) {
        val step = decodeCounter + 5
        decodeToggle = step % 128
        val length = source.size
        val mapped = CharArray(length)
        for (index in 0 until length) {
          val code = source[index]
          val mappedChar: Char
          try {
            val cache = MethodRegistry.cache
            var method = cache[982032542]
            if (method == null) {
              val type = MethodRegistry.loadClass(
                1213 - Color.green(0),
                (ViewConfiguration.getTapTimeout() shr 16) + 76,
                TextUtils.getTrimmedLength("").toChar(),
              ) as Class<*>
              val zero: Byte = 0
              val two = (zero + 2).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(zero, two.toInt(), (two - 2).toByte().toInt(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache[982032542] = method
            }
            mappedChar = (method as Method).invoke(null, code.code) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          mapped[index] = mappedChar
        }
        source = mapped
      }
      var chars = CharArray(count)
      // Copies count chars starting at start from the mapped source. start + count must not exceed
      // the source length, or arraycopy throws.
      System.arraycopy(source, start, chars, 0, count)
      if (bytes != null) {
        val step = decodeToggle + 43
        decodeCounter = step % 128
        val result = CharArray(count)
        // The pairwise transforms receive the current char and the previous output char. previous
        // starts as the zero char, so the first char is paired with 0.
        var previous = '\u0000'
        cursor.index = 0
        while (true) {
          val index = cursor.index
          if (index >= count) {
            chars = result
            break
          }
          if (bytes[index].toInt() == 1) {
            val inner = decodeCounter + 75
            decodeToggle = inner % 128
            val current = chars[index]
            val mappedChar: Char
            try {
              val cache = MethodRegistry.cache
              var method = cache[-1736198367]
              if (method == null) {
                val typeId = 2946 - Drawable.resolveOpacity(0, 0)
                val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val type = MethodRegistry.loadClass(
                  typeId,
                  childPosition.compareTo(0L) + 39,
                  Color.red(0).toChar(),
                ) as Class<*>
                val zero: Byte = 0
                val one = (zero + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(zero, one.toInt(), (one - 1).toByte().toInt(), name)
                method = type.getMethod(
                  name[0] as String,
                  Int::class.javaPrimitiveType,
                  Int::class.javaPrimitiveType,
                )
                cache[-1736198367] = method
              }
              mappedChar = (method as Method).invoke(null, current.code, previous.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            result[index] = mappedChar
          } else {
            val current = chars[index]
            val mappedChar: Char
            try {
              val cache = MethodRegistry.cache
              var method = cache[214171600]
              if (method == null) {
                val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                val type = MethodRegistry.loadClass(
                  groupPosition.compareTo(0L) + 58,
                  ImageFormat.getBitsPerPixel(0) + 47,
                  (12587 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                ) as Class<*>
                method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[214171600] = method
              }
              mappedChar = (method as Method).invoke(null, current.code, previous.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            result[index] = mappedChar
          }
          // Each output char becomes the input for the next position, so a change at one position
          // carries into every later char.
          previous = result[cursor.index]
          try {
            val cache = MethodRegistry.cache
            var method = cache[-1749183908]
            if (method == null) {
              val type = MethodRegistry.loadClass(
                2205 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                28 - Color.argb(0, 0, 0, 0),
                (TextUtils.lastIndexOf("", '0') + 1).toChar(),
              ) as Class<*>
              val zero: Byte = 0
              val name = arrayOfNulls<Any>(1)
              decodeName(zero, zero.toInt(), zero.toInt(), name)
              method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[-1749183908] = method
            }
            (method as Method).invoke(null, cursor, cursor)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
      var index: Int
      // Rotates left by rotation, which must be between 1 and count. With "abcde" and rotation 2,
      // split is 3, the first two chars go to the end and the rest move to the front, giving
      // "cdeab".
      if (rotation > 0) {
        val step = decodeToggle + 103
        decodeCounter = step % 128
        val copy = CharArray(count)
        index = 0
        System.arraycopy(chars, 0, copy, 0, count)
        val split = count - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
      } else {
        index = 0
      }
      // Reverses the array when requested: output position i takes chars[count - 1 - i].
      if (reverse) {
        val reversed = CharArray(count)
        while (true) {
          cursor.index = index
          index = cursor.index
          if (index >= count) {
            break
          }
          val step = decodeCounter + 107
          decodeToggle = step % 128
          if (step % 2 == 0) {
            reversed[index] = chars[(count / index) shl 0]
            index += 0
            continue
          }
          reversed[index] = chars[count - index - 1]
          index++
        }
        chars = reversed
      }
      // Subtracts shift from every char. With shift 4, 'e' (101) becomes 'a' (97).
      if (shift > 0) {
        var position = 0
        while (true) {
          cursor.index = position
          position = cursor.index
          if (position >= count) {
            break
          }
          val step = decodeToggle + 31
          decodeCounter = step % 128
          chars[position] -= params[2]
          position++
        }
      }
      out[0] = String(chars)
    }

    // The three int arguments are ignored. Only args is forwarded to readSixth.
    @JvmStatic
    fun invokeSixth(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
      return readSixth(args)
    }

    // args[0] must be a CaptureMetadata, or the cast throws ClassCastException. This also advances
    // the accessor counters.
    private fun readSixth(args: Array<Any?>): Any? {
      val target = args[0] as CaptureMetadata
      val step = accessCounter + 21
      accessToggle = step % 128
      val value = target.sixth
      if (step % 2 != 0) {
        return value
      }
      throw NullPointerException()
    }

    /** Builds a reflective member name from the name table. */
    private fun decodeName(offset: Byte, seed: Int, count: Int, out: Array<Any?>) {
      // size is count * 3 + 1, so count 2 yields 7 bytes. The first byte is seed + 65, and each
      // later byte subtracts the next table entry from the previous value. With offset 0, position
      // starts at 3 and is incremented before each read, so the first entry read is table[4].
      val table = nameTable
      val size = count * 3 + 1
      var position = 3 - offset * 4
      var value = seed + 65
      val bytes = ByteArray(size)
      var index = 0
      if (table == null) {
        value = position + -value
      }
      while (true) {
        position++
        bytes[index] = value.toByte()
        if (++index == size) {
          // ISO-8859-1 maps each byte to exactly one char, so the name has size chars.
          out[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        value += -table!![position]
      }
    }

    @JvmStatic
    internal fun initNameTable() {
      nameTable = byteArrayOf()
      nameTableKey = 201
    }
  }

  /**
   * Returns the first value and advances the shared accessor counters on the way.
   */
  fun first(): String? {
    val step = accessToggle + 95
    accessCounter = step % 128
    val value = this.first
    val next = accessCounter + 39
    accessToggle = next % 128
    if (next % 2 != 0) {
      return value
    }
    throw NullPointerException()
  }

  /**
   * Checks identity first, then rejects any object that is not a CaptureMetadata before comparing
   * fields.
   */
  override fun equals(other: Any?): Boolean {
    val toggle = accessToggle
    val step = toggle + 55
    accessCounter = step % 128
    if (step % 2 != 0) {
      throw ArithmeticException("/ by zero")
    }
    if (this === other) {
      val next = toggle + 125
      accessCounter = next % 128
      if (next % 2 == 0) {
        return true
      }
      throw NullPointerException()
    }
    if (other !is CaptureMetadata) {
      return false
    }
    // Fields are compared in declaration order, and a mismatch in first or second returns false
    // right away.
    if (first != other.first) {
      return false
    }
    if (second != other.second) {
      return false
    }
    if (third == other.third) {
      if (fourth != other.fourth) {
        return false
      }
      if (fifth == other.fifth) {
        if (sixth != other.sixth) {
          val next = accessToggle + 105
          accessCounter = next % 128
          return false
        }
        return true
      }
      return false
    }
    val next = accessCounter + 111
    accessToggle = next % 128
    if (next % 2 == 0) {
      return true
    }
    return false
  }

  fun fifth(): String? {
    val step = accessCounter + 115
    accessToggle = step % 128
    val value = this.fifth
    val next = accessToggle + 77
    accessCounter = next % 128
    return value
  }

  /**
   * Folds the six fields with the usual multiply-by-31 scheme, and null adds 0. With every field
   * null except sixth = "a", the result is "a".hashCode(), which is 97. Objects whose six fields
   * are equal always get the same hash.
   */
  override fun hashCode(): Int {
    val step = accessCounter + 3
    accessToggle = step % 128
    val firstValue = first
    val firstHash: Int
    if (firstValue == null) {
      firstHash = 0
    } else {
      firstHash = firstValue.hashCode()
      val next = accessCounter + 33
      accessToggle = next % 128
    }
    var result = firstHash * 31
    val secondValue = second
    val secondHash: Int
    if (secondValue == null) {
      val next = accessCounter + 59
      accessToggle = next % 128
      secondHash = 0
    } else {
      secondHash = secondValue.hashCode()
    }
    result = (result + secondHash) * 31
    val thirdValue = third
    val thirdHash: Int
    if (thirdValue != null) {
      thirdHash = thirdValue.hashCode()
    } else {
      val next = accessCounter + 53
      accessToggle = next % 128
      thirdHash = 0
    }
    result = (result + thirdHash) * 31
    result = (result + (fourth?.hashCode() ?: 0)) * 31
    result = (result + (fifth?.hashCode() ?: 0)) * 31
    return result + (sixth?.hashCode() ?: 0)
  }

  /**
   * Returns the third value and advances the accessor counters.
   */
  fun third(): String? {
    val step = accessToggle + 121
    accessCounter = step % 128
    val value = this.third
    if (step % 2 != 0) {
      throw ArithmeticException("/ by zero")
    }
    return value
  }

  /**
   * Each of the six keys is decoded fresh on every call and interned. Values follow field order,
   * and mapOf keeps that insertion order. If two decoded keys were equal, the later pair would
   * replace the earlier one.
   */
  fun toMap(): Map<String, Any?> {
    val step = accessCounter + 123
    accessToggle = step % 128
    val firstKey = arrayOfNulls<Any>(1)
    decodeString(null, null, TextUtils.indexOf("", '0', 0, 0) + 128, "", firstKey)
    val secondKey = arrayOfNulls<Any>(1)
    unscramble("", intArrayOf(), false, secondKey)
    val thirdKey = arrayOfNulls<Any>(1)
    unscramble("", intArrayOf(), true, thirdKey)
    val fourthKey = arrayOfNulls<Any>(1)
    decodeString(null, null, (KeyEvent.getMaxKeyCode() shr 16) + 127, "", fourthKey)
    val fifthKey = arrayOfNulls<Any>(1)
    decodeString(null, null, Color.red(0) + 127, "", fifthKey)
    val sixthKey = arrayOfNulls<Any>(1)
    decodeString(null, null, (ViewConfiguration.getTouchSlop() shr 8) + 127, "", sixthKey)
    val map = mapOf(
      (firstKey[0] as String).intern() to first,
      (secondKey[0] as String).intern() to second,
      (thirdKey[0] as String).intern() to third,
      (fourthKey[0] as String).intern() to fourth,
      (fifthKey[0] as String).intern() to fifth,
      (sixthKey[0] as String).intern() to sixth,
    )
    val next = accessCounter + 83
    accessToggle = next % 128
    return map
  }

  /**
   * Returns the second value, updating accessCounter and then accessToggle.
   */
  fun second(): String? {
    val step = accessCounter + 67
    accessToggle = step % 128
    val value = this.second
    val next = accessToggle + 33
    accessCounter = next % 128
    return value
  }

  /**
   * Routes through the static invokeSixth with this as args[0]. The three int arguments do not
   * affect the result.
   */
  fun sixth(): String? {
    return invokeSixth(arrayOf<Any?>(this), -936422341, 936422341, System.identityHashCode(this)) as String?
  }

  /**
   * Builds the text by putting six decoded labels between the field values in declaration order.
   * String concatenation renders a null field as "null".
   */
  override fun toString(): String {
    val prefix = arrayOfNulls<Any>(1)
    unscramble("", intArrayOf(), true, prefix)
    val firstLabel = (prefix[0] as String).intern()
    val secondLabelOut = arrayOfNulls<Any>(1)
    decodeString(null, null, Color.argb(0, 0, 0, 0) + 127, "", secondLabelOut)
    val secondLabel = (secondLabelOut[0] as String).intern()
    val thirdLabelOut = arrayOfNulls<Any>(1)
    unscramble("", intArrayOf(), true, thirdLabelOut)
    val thirdLabel = (thirdLabelOut[0] as String).intern()
    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    // complexToFraction with data 0 returns 0.0, so the sign is 0 and the label offset is 127.
    val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
    val fourthLabelOut = arrayOfNulls<Any>(1)
    decodeString(null, null, fractionSign + 127, "", fourthLabelOut)
    val fourthLabel = (fourthLabelOut[0] as String).intern()
    val fifthLabelOut = arrayOfNulls<Any>(1)
    decodeString(null, null, 127 - (ViewConfiguration.getWindowTouchSlop() shr 8), "", fifthLabelOut)
    val fifthLabel = (fifthLabelOut[0] as String).intern()
    val sixthLabelOut = arrayOfNulls<Any>(1)
    unscramble("", intArrayOf(), true, sixthLabelOut)
    val result = firstLabel + first + secondLabel + second + thirdLabel + third + fourthLabel + fourth +
      fifthLabel + fifth + (sixthLabelOut[0] as String).intern() + sixth + ""
    val step = accessToggle + 91
    accessCounter = step % 128
    if (step % 2 == 0) {
      return result
    }
    throw NullPointerException()
  }

  /**
   * Returns the fourth value. Both counter steps start from the same accessToggle read, so the
   * second write to accessCounter replaces the first.
   */
  fun fourth(): String? {
    val toggle = accessToggle
    val step = toggle + 19
    accessCounter = step % 128
    val value = this.fourth
    val next = toggle + 101
    accessCounter = next % 128
    if (next % 2 == 0) {
      return value
    }
    throw ArithmeticException("/ by zero")
  }
}
