/*
 * Holds three strings as a value type with field-by-field equality, a 31-based hash, a labeled
 * text form and a three-entry map form. The labels and map keys are not literals but are produced
 * at call time by two private decoders in the companion. Each decoder resolves helper methods
 * reflectively by a numeric id and keeps them in a shared method cache, so only the first call
 * pays for the lookup. Every public member also advances counters in the companion, and several
 * members return or throw depending on whether a counter sum is odd. Those counters are static, so
 * calls on one instance change the state seen by every other instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.util.TypedValue
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Equality and hashing both use all three fields in the same order, so equal triples always
 * produce equal hash codes, as hash-based collections require.
 */
class StringTriple(private val first: String, private val second: String, private val third: String) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Any object that is not a StringTriple, including null, is unequal; the counter updates in
    // these branches do not change the returned value.
    if (other !is StringTriple) {
      val step = stateA + 61
      stateB = step % 128
      return false
    }
    val level = other
    // Fields are compared in the order first, second, third with String equality, and the method
    // stops at the first mismatch.
    if (first != level.first) {
      val step = stateB + 69
      stateA = step % 128
      return false
    }
    if (second != level.second) return false
    if (third != level.third) {
      val step = stateB + 119
      stateA = step % 128
      return false
    }
    return true
  }
  
  /**
   * Combines the fields as (h1 * 31 + h2) * 31 + h3, with Int overflow wrapping; for "a", "b", "c"
   * this gives (97 * 31 + 98) * 31 + 99 = 96354.
   */
  override fun hashCode(): Int {
    val step = stateB + 125
    stateA = step % 128
    val result = (first.hashCode() * 31
      + second.hashCode()) * 31 + third.hashCode()
    val next = stateA + 111
    stateB = next % 128
    // stateA starts even and stateB odd. Every write to them in this class adds an odd constant to
    // the other counter, which keeps stateA even and stateB odd, so next is always odd and the
    // hash is returned.
    if (next % 2 != 0) return result
    throw NullPointerException()
  }

  /**
   * Under the same parity rule stateA is even on entry, so step is odd and the ArithmeticException
   * branch is skipped; with stateA 0, step is 111, current becomes 99 and the second field is
   * returned.
   */
  fun getSecond(): String {
    var current = stateA
    val step = current + 111
    stateB = step % 128
    val ref = second
    if (step % 2 == 0) {
      throw ArithmeticException("/ by zero")
    }
    current += 99
    stateB = current % 128
    if (current % 2 != 0) return ref
    throw NullPointerException()
  }
  
  /**
   * Builds prefix + first + label + second + label + third. Each of the three labels comes from
   * the grid decoder, with a length and shift equal to a constant adjusted by a sign comparison or
   * a high-bit shift of a system value, recomputed on every call.
   */
  override fun toString(): String {
    val elapsedRealtime = SystemClock.elapsedRealtime()
    val prefixLength = elapsedRealtime.compareTo(0L) + 23
    val prefixShift = ((ViewConfiguration.getTouchSlop() shr 8) + 117).toByte()
    val prefixOut = arrayOfNulls<Any>(1)
    decode(prefixLength, prefixShift, "", prefixOut)
    // Interning makes repeated calls share a single String instance for each decoded label.
    val prefix = (prefixOut[0] as String).intern()
    val secondLabelLength = 9 - (ViewConfiguration.getTapTimeout() shr 16)
    val secondLabelShift = (View.MeasureSpec.getSize(0) + 73).toByte()
    val secondLabelOut = arrayOfNulls<Any>(1)
    decode(secondLabelLength, secondLabelShift, "", secondLabelOut)
    val secondLabel = (secondLabelOut[0] as String).intern()
    val thirdLabelLength = 14 - (android.os.Process.myPid() shr 22)
    val thirdLabelShift = (36 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte()
    val thirdLabelOut = arrayOfNulls<Any>(1)
    decode(thirdLabelLength, thirdLabelShift, "", thirdLabelOut)
    val text = prefix + first + secondLabel + second + (thirdLabelOut[0] as String).intern() + third + ""
    val step = stateA + 59
    stateB = step % 128
    return text
  }

    /**
     * accessParity is read but never written in this class, so it stays 1; check is therefore 38,
     * which is even, and the field is returned rather than a NullPointerException being thrown.
     */
    fun getFirstValue(): String {
        val parity = accessParity
        accessCounter = (parity + 125) % 128
        val value = first
        val check = parity + 37
        accessCounter = check % 128
        if (check % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * With accessParity fixed at 1, check is 118, so this returns the second field.
     */
    fun getSecondValue(): String {
        val check = accessParity + 117
        accessCounter = check % 128
        if (check % 2 == 0) {
            return second
        }
        throw NullPointerException()
    }

    /**
     * With accessParity fixed at 1, check is 120, so this returns the third field.
     */
    fun getThirdValue(): String {
        val parity = accessParity
        accessCounter = (parity + 67) % 128
        val value = third
        val check = parity + 119
        accessCounter = check % 128
        if (check % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Maps three keys from the string decoder to the fields in order. mapOf keeps insertion order,
     * and if two decoded keys were equal the later pair would replace the earlier one.
     */
    fun toMap(): Map<String, Any> {
        accessCounter = (accessParity + 91) % 128
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction with data 0 returns 0.0, so the sign term is 0 and firstOffset is 1;
        // the other two offsets likewise add 1 to a shifted system value.
        val firstOffset = 1 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val map = mapOf(
            decode("", firstOffset).intern() to first,
            decode("", (ViewConfiguration.getLongPressTimeout() shr 16) + 1).intern() to second,
            decode("", (ViewConfiguration.getTapTimeout() shr 16) + 1).intern() to third
        )
        accessCounter = (accessParity + 113) % 128
        return map
    }

  /**
   * Everything here is static and shared by all instances; no access to these counters or caches
   * is synchronized.
   */
  companion object {
    private var ENCODED_BYTES: ByteArray? = null
    private var ENCODED_VERSION: Int = 0
    private var counterA = 0
    private var counterB = 0
    private var stateA = 0
    private var stateB = 0
    private var table: CharArray? = null
    private var tableKey: Char = '\u0000'

    /**
     * Runs once when the class loads and sets the encoded source first. It then sets counterA and
     * stateA even and counterB and stateB odd, which the parity checks in this class depend on,
     * and finally sets the grid table and its key.
     */
    init {
      initEncoding()
      counterA = 0
      counterB = 1
      stateA = 0
      stateB = 1
      table = CharArray(0)
      tableKey = '\ub535'
    }

    private fun initEncoding() {
      ENCODED_BYTES = byteArrayOf()
      ENCODED_VERSION = 134
    }

    // Decodes a string pairwise through a character grid and stores it in out[0].
    private fun decode(length: Int, shift: Byte, encoded: String?, out: Array<Any?>) {
      val chars: CharArray?
      if (encoded == null) {
        chars = null
      } else {
        // counterA starts at 0, and each write to it adds an odd constant to an odd counterB, so
        // it stays even; step is therefore odd and the throwing branch is skipped.
        val step = counterA + 19
        counterB = step % 128
        if (step % 2 == 0) {
          encoded.toCharArray()
          throw NullPointerException()
        }
        chars = encoded.toCharArray()
      }
      val state = CipherState()
      // Each table char is passed through a reflectively resolved static int-to-char method, and
      // the results fill a new array, so the shared table itself is never modified.
      var grid = table
      if (grid != null) {
        val size = grid.size
        val mapped = CharArray(size)
        for (index in 0 until size) {
          val source = grid[index]
          mapped[index] = try {
            val cache = ReflectionCache.methodCache
            // The resolved Method is cached under a fixed id, so resolveClass and getMethod run
            // only on a cache miss; the grid-size lookup below reuses this id and therefore the
            // same method.
            var method = cache[-1127445508]
            if (method == null) {
              method = (ReflectionCache.resolveClass(
                AndroidCharacter.getMirror('0').code + 3177,
                36 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                ((android.os.Process.myPid() shr 22) + 28787).toChar()
              ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
              cache[-1127445508] = method
            }
            (method as Method).invoke(null, source.code) as Char
          } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the target in InvocationTargetException;
            // rethrowing the cause lets callers see the original exception.
            throw e.cause ?: e
          }
        }
        grid = mapped
      }
      // gridSize is the table key passed through the same mapping, and it serves as the row width
      // in every row * gridSize + column index below.
      val gridSize: Char = try {
        val cache = ReflectionCache.methodCache
        var method = cache[-1127445508]
        if (method == null) {
          val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
          val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
          method = (ReflectionCache.resolveClass(
            3226 - actionKeyTimeout.compareTo(0L),
            elapsedRealtimeNanos.compareTo(0L) + 35,
            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28787).toChar()
          ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
          cache[-1127445508] = method
        }
        (method as Method).invoke(null, tableKey.code) as Char
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      val result = CharArray(length)
      val pairEnd: Int
      // An odd length leaves the final char without a partner, so it is only shifted; for example,
      // length 9 gives pairEnd 8 and result[8] = chars[8] - shift.
      if (length % 2 != 0) {
        pairEnd = length - 1
        result[pairEnd] = (chars!![pairEnd].code - shift).toChar()
      } else {
        pairEnd = length
      }
      // Chars are handled two at a time starting at state.position; the CipherState is shared with
      // the reflective helpers, which receive it as an argument.
      if (pairEnd > 1) {
        state.position = 0
        val step = counterB + 85
        counterA = step % 128
        while (true) {
          val position = state.position
          if (position >= pairEnd) {
            break
          }
          val firstChar = chars!![position]
          state.firstChar = firstChar
          val secondChar = chars[position + 1]
          state.secondChar = secondChar
          // A pair of identical chars is not looked up in the grid; both chars are simply lowered
          // by shift.
          if (firstChar == secondChar) {
            result[position] = (firstChar.code - shift).toChar()
            result[position + 1] = (secondChar.code - shift).toChar()
          } else {
            // After this call the pair's rows and columns are read from state, and the return
            // value is compared with state.firstColumn to choose between the same-column case and
            // the others.
            val columnMatch: Int = try {
              val cache = ReflectionCache.methodCache
              var method = cache[-1691492177]
              if (method == null) {
                val owner = ReflectionCache.resolveClass(
                  1784 - TextUtils.getCapsMode("", 0, 0),
                  (KeyEvent.getMaxKeyCode() shr 16) + 46,
                  TextUtils.getOffsetAfter("", 0).toChar()
                ) as Class<*>
                val nameSeed: Byte = 1
                val nameCount = (nameSeed - 1).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                // With a count of 0, buildName writes a single byte and never reads the encoded
                // source.
                buildName(nameSeed.toInt(), nameCount, nameCount, nameOut)
                val name = nameOut[0] as String
                val intType = Int::class.javaPrimitiveType
                method = owner.getMethod(
                  name,
                  Any::class.java, Any::class.java, intType,
                  Any::class.java, Any::class.java, intType,
                  Any::class.java, Any::class.java, intType,
                  Any::class.java, Any::class.java, intType,
                  Any::class.java
                )
                cache[-1691492177] = method
              }
              (method as Method).invoke(
                null,
                state, state, gridSize.code,
                state, state, gridSize.code,
                state, state, gridSize.code,
                state, state, gridSize.code,
                state
              ) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            val firstColumn = state.firstColumn
            // Same column: the first output char comes from an index returned by a second
            // reflective helper, and the second output char from secondRow and firstColumn.
            if (columnMatch == firstColumn) {
              val columnStep = counterB + 89
              counterA = columnStep % 128
              val firstIndex: Int = try {
                val cache = ReflectionCache.methodCache
                var method = cache[2137547764]
                if (method == null) {
                  val classId = 3070 - Color.red(0)
                  val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                  val owner = ReflectionCache.resolveClass(
                    classId,
                    elapsedRealtimeNanos.compareTo(0L) + 28,
                    (40839 - TextUtils.indexOf("", '0', 0)).toChar()
                  ) as Class<*>
                  val nameSeed: Byte = 0
                  val nameCount = nameSeed
                  val nameOut = arrayOfNulls<Any>(1)
                  buildName(nameSeed.toInt(), nameCount, nameCount, nameOut)
                  val name = nameOut[0] as String
                  val intType = Int::class.javaPrimitiveType
                  method = owner.getMethod(
                    name,
                    Any::class.java, Any::class.java, intType, intType,
                    Any::class.java, Any::class.java, intType, intType,
                    Any::class.java, intType, Any::class.java
                  )
                  cache[2137547764] = method
                }
                (method as Method).invoke(
                  null,
                  state, state, gridSize.code, gridSize.code,
                  state, state, gridSize.code, gridSize.code,
                  state, gridSize.code, state
                ) as Int
              } catch (e: Throwable) {
                throw e.cause ?: e
              }
              val secondIndex = state.secondRow * gridSize.code + state.firstColumn
              val target = state.position
              result[target] = grid!![firstIndex]
              result[target + 1] = grid[secondIndex]
            } else {
              val firstRow = state.firstRow
              val secondRow = state.secondRow
              // Same row: both columns move one step left with wraparound and are then swapped.
              // With gridSize 5 and columns 0 and 3, shiftedFirst is 4 and shiftedSecond is 2, so
              // the output is row[2] followed by row[4], and the shifted columns are written back
              // to state.
              if (firstRow == secondRow) {
                val rowStep = counterB + 71
                counterA = rowStep % 128
                val shiftedSecond = (state.secondColumn + gridSize.code - 1) % gridSize.code
                state.secondColumn = shiftedSecond
                val shiftedFirst = (firstColumn + gridSize.code - 1) % gridSize.code
                state.firstColumn = shiftedFirst
                val target = state.position
                result[target] = grid!![firstRow * gridSize.code + shiftedSecond]
                result[target + 1] = grid[secondRow * gridSize.code + shiftedFirst]
              } else {
                // In all other cases each char keeps its own row and column, and the pair is
                // copied from the grid at those two positions.
                val secondIndex = secondRow * gridSize.code + state.secondColumn
                val target = state.position
                result[target] = grid!![firstRow * gridSize.code + firstColumn]
                result[target + 1] = grid[secondIndex]
              }
            }
          }
          // Advancing by two here is the only thing that lets position reach pairEnd and end the
          // loop.
          state.position += 2
        }
      }
      var index = 0
      while (index < length) {
        // Every char, paired or not, is XORed last with 0x359a; applying the same XOR again
        // restores the original value.
        result[index] = (result[index].code xor 0x359a).toChar()
        index++
        val step = counterA + 125
        counterB = step % 128
      }
      out[0] = String(result)
    }

    // Builds a reflective method name from the encoded bytes and stores it in out[0].
    private fun buildName(seed: Int, offset: Byte, count: Byte, out: Array<Any?>) {
      // Writes count * 3 + 1 bytes, starting from seed + 112 and adding the next source byte after
      // each write. When the source is null, index is added to the starting value instead.
      var index = 3 - offset * 2
      val size = count * 3 + 1
      var value = seed + 112
      val source = ENCODED_BYTES
      val bytes = ByteArray(size)
      if (source == null) {
        value += index
      }
      var position = 0
      while (true) {
        val next = position + 1
        bytes[position] = value.toByte()
        if (next == size) {
          // Decoding with ISO-8859-1 maps each byte to exactly one char, so the name length equals
          // size.
          out[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        index++
        value = source!![index] + value
        position = next
      }
    }

        // Rolling counters; the parity of accessParity decides whether the accessors return or throw.
        private var decodeCounter = 0
        private var decodeParity = 1
        private var accessCounter = 0
        private var accessParity = 1

        /**
         * This key is passed unchanged to every per-char call, and XORed with a second constant it
         * is also passed to expand.
         */
        private const val DECODE_KEY = -4545930238429701615L

        private val encodedNames = byteArrayOf()

        // Decodes an encoded string; the per-character steps are looked up reflectively and cached.
        private fun decode(encoded: String?, offset: Int): String {
            decodeParity = (decodeCounter + 21) % 128
            val chars = encoded?.toCharArray()
            val state = DecodeState()
            val buffer = DecodeState.expand(DECODE_KEY xor 0x6816e5e238159b44L, chars, offset)
            state.index = 4
            // The loop never increments state.index itself; the index changes only through the
            // second reflective call, which receives state.
            while (state.index < buffer.size) {
                val index = state.index
                decodeCounter = (decodeParity + 73) % 128
                state.position = index - 4
                val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                val position = (index - 4).toLong()
                val cache = ReflectionCache.methods
                val charValue: Char
                try {
                    var method = cache[1615051288]
                    if (method == null) {
                        val classIndex = TextUtils.getCapsMode("", 0, 0) + 479
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            54 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (Color.blue(0) + 23105).toChar()
                        ) as Class<*>
                        val seed = (encodedNames[1] - 1).toByte()
                        val name = decodeName(seed, seed.toShort(), seed.toShort())
                        method = owner.getMethod(name, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        cache[1615051288] = method
                    }
                    // mixed and position are widened to Long so they match the three-long
                    // signature looked up by getMethod.
                    charValue = (method as Method).invoke(null, mixed, position, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                buffer[index] = charValue
                try {
                    var advance = cache[1760779253]
                    if (advance == null) {
                        val classIndex = 152 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        advance = (ReflectionCache.loadClass(
                            classIndex,
                            43 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 59470).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1760779253] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(buffer, 4, buffer.size - 4)
        }

        // Rebuilds a method name from the encoded name bytes.
        private fun decodeName(lengthSeed: Byte, indexSeed: Short, valueSeed: Short): String {
            // Produces 1 - lengthSeed * 4 bytes, starting from valueSeed * 2 + 106 and subtracting
            // the next source byte after each one; a lengthSeed of 0 gives a one-byte name that
            // reads nothing from the source.
            var index = 3 - indexSeed * 2
            val length = 1 - lengthSeed * 4
            val source = encodedNames
            var value = valueSeed * 2 + 106
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // Masking with 0xff widens each byte as unsigned, so byte -1 becomes char 255
                    // instead of a negative code.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value -= source[index]
            }
        }
  }
}
