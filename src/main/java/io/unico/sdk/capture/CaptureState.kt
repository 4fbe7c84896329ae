/*
 * Holds a capture's state in one of four shapes: five ints, a view shape (background, empty view,
 * label), nine option values, or a primary/secondary data pair. Instances are compared and hashed
 * by every shape at once. Each secondary constructor delegates to the no-argument primary one, so
 * the five ints stay 0 unless the primary constructor is used. toString, viewString, dataString
 * and toMap build their text and keys from companion decoders. Those decoders run each input
 * through static methods looked up by reflection once, then kept in a method cache under fixed int
 * keys; the companion's AtomicReferences are shared by all instances.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicReference

/**
 * Only the five ints are constructor properties, so the generated copy() and componentN() carry
 * just them: copy() on a view, options or data state returns a state whose other shapes are null.
 */
data class CaptureState(
    val first: Int = 0,
    val second: Int = 0,
    val third: Int = 0,
    val fourth: Int = 0,
    val fifth: Int = 0
) {

    // The view shape (background, empty view, label) and the data shape (primary, secondary) of
    // this state: set by the secondary constructors, null otherwise.
    var background: BackgroundMode? = null
        /**
         * Only the view constructor writes these three, so they are fixed once construction ends;
         * outside code can read them but not set them.
         */
        private set
    var emptyView: EmptyViewState? = null
        private set
    var label: String? = null
        private set
    /**
     * Read only by equals, hashCode, toString's choice of format, dataString and toMap; outside
     * code has no getter for them.
     */
    private var primary: PrimaryData? = null
    private var secondary: SecondaryData? = null

    /**
     * The five ints stay 0; label may be null and then prints as "null" in viewString.
     */
    constructor(background: BackgroundMode, emptyView: EmptyViewState, label: String?) : this() {
        this.background = background
        this.emptyView = emptyView
        this.label = label
    }

    // The options' shape (OptionsStateProvider's): nine values, of which no file names the six unset ones.
    private var optionValues: List<Any>? = null

    constructor(
        first: Boolean, second: Boolean, third: Boolean, fourth: Boolean, fifth: String, sixth: String,
        seventh: Boolean, eighth: Boolean, ninth: Boolean
    ) : this() {
        // Stored in argument order, so List equality in equals compares the nine values position
        // by position. toString prints none of them: with background, primary and secondary all
        // null it falls back to the int form.
        optionValues = listOf(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth)
    }

    /**
     * Either part may be null; with both null toString prints the int form, while toMap still
     * returns two entries whose values are null.
     */
    constructor(primary: PrimaryData?, secondary: SecondaryData?) : this() {
        this.primary = primary
        this.secondary = secondary
    }

    // Every shape's values count, not only the five ints that the data class compares.
    override fun equals(other: Any?): Boolean = other is CaptureState && first == other.first &&
        second == other.second && third == other.third && fourth == other.fourth && fifth == other.fifth &&
        background == other.background && emptyView == other.emptyView && label == other.label &&
        primary == other.primary && secondary == other.secondary && optionValues == other.optionValues

    /**
     * Built from the same eleven values that equals compares, so states equal under equals hash
     * alike as long as each part's own equals and hashCode agree; List.hashCode counts a null
     * element as 0.
     */
    override fun hashCode(): Int =
        listOf(first, second, third, fourth, fifth, background, emptyView, label, primary, secondary, optionValues).hashCode()

    /**
     * Picks a format by which shape is set, checked in this order: a non-null background, then
     * either data part, else the five ints. In the int form each decoded label precedes its value,
     * and a closing parenthesis ends the string.
     */
    override fun toString(): String {
        if (background != null) return viewString()
        if (primary != null || secondary != null) return dataString()
        // The second argument to decrypt is how many chars of its output are kept; each label's
        // count is a fixed base plus a value read from a platform call, and intern() returns the
        // pooled copy of the text.
        val prefix = decrypt(intArrayOf(), 35 - TextUtils.indexOf("", "")).intern()
        val first = this.first
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The if/else turns fraction into its sign, -1, 0 or 1, which is added to the base count;
        // thirdLabel does the same with the elapsed-realtime clock.
        val secondLabel = decrypt(
            intArrayOf(),
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 19
        ).intern()
        val second = this.second
        val realtime = SystemClock.elapsedRealtimeNanos()
        val thirdLabel = decrypt(
            intArrayOf(),
            (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 11
        ).intern()
        val third = this.third
        val fourthLabel = decrypt(intArrayOf(), View.resolveSizeAndState(0, 0, 0) + 18).intern()
        val fourth = this.fourth
        // Touch slop shifted right by 8 is added to the base, so only a slop of 256 or more
        // changes the count.
        val fifthLabel = decrypt(intArrayOf(), (ViewConfiguration.getTouchSlop() shr 8) + 24).intern()
        return prefix + first + secondLabel + second + thirdLabel + third + fourthLabel + fourth +
            fifthLabel + fifth + ")"
    }

    /**
     * decodeChars returns through slot 0 of a one-element array, which is read back and cast to
     * String right after each call. The three calls give the prefix, the text between background
     * and empty view, and the text before the label.
     */
    private fun viewString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeChars("", false, intArrayOf(), prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeChars("", false, intArrayOf(), separatorOut)
        val separator = (separatorOut[0] as String).intern()
        val suffixOut = arrayOfNulls<Any>(1)
        // A null value makes decodeChars skip its per-char chained pass, and true makes it reverse
        // the result before any shift.
        decodeChars(null, true, intArrayOf(), suffixOut)
        // Only the view constructor sets background, and it sets emptyView with it, so neither
        // prints as "null" here; a null label does.
        return prefix + background + separator + emptyView + (suffixOut[0] as String).intern() + label + ""
    }
    
  /**
   * Each value is that part's own toMap(), or null when the part is absent; both keys come from
   * decodeString and are interned.
   */
  public fun toMap(): Map<String, Any?> = mapOf(
      decodeString("", false, intArrayOf()).intern() to primary?.toMap(),
      decodeString("", false, intArrayOf()).intern() to secondary?.toMap()
      )

  /**
   * Kotlin's toString on a null primary and concatenation of a null secondary both give "null", so
   * a state with one part missing still renders; the second decodeString call reverses its text.
   */
  private fun dataString(): String =
      decodeString("", false, intArrayOf()).intern() + primary.toString() +
      decodeString("", true, intArrayOf()).intern() + secondary + ""

    companion object {
        // The current capture's settings, as CaptureStateUpdater copies them from a CaptureConfig.Snapshot;
        // no file shows their types.
        @JvmField val mode = AtomicReference<Any?>()
        @JvmField val style = AtomicReference<Any?>()
        @JvmField val enabled = AtomicReference<Boolean?>()
        @JvmField val delay = AtomicReference<Any?>()
        @JvmField val limit = AtomicReference<Any?>()
        @JvmField val visible = AtomicReference<Any?>()

        // Round keys of the string cipher
        private val keys: IntArray = intArrayOf()

        // Bytes from which reflective method names are built
        private val nameBytes: ByteArray = byteArrayOf()

        /**
         * Reads args[0] as a CaptureState and returns its fourth value boxed; key, inverseKey and
         * identityHash are not used. An empty array throws ArrayIndexOutOfBoundsException, and a
         * first element that is not a CaptureState throws ClassCastException.
         */
        @JvmStatic
        fun fourthOf(args: Array<Any?>, key: Int, inverseKey: Int, identityHash: Int): Any {
            val state = args[0] as CaptureState
            return state.fourth
        }

        /**
         * Decodes data two ints at a time. Each pair is one 64-bit block split into a 32-bit left
         * and right half, put through 16 keyed rounds, crossed with two more keys and written out
         * as four chars. The result is the first length chars of an output holding two chars per
         * input int, so length may not exceed twice data.size.
         */
        private fun decrypt(data: IntArray, length: Int): String {
            val state = CipherState()
            val block = CharArray(4)
            val output = CharArray(data.size * 2)

            // Each key passes through a static int-to-int method found by reflection; the Method
            // is stored in the shared cache under 556071934, so the class load and lookup happen
            // only while that slot is empty.
            var countedKeys = keys
            val firstPass = IntArray(countedKeys.size)
            for (i in countedKeys.indices) {
                val key = countedKeys[i]
                firstPass[i] = try {
                    val cache = ReflectionTable.methodCache
                    var method = cache[556071934]
                    if (method == null) {
                        val type = ReflectionTable.loadClass(
                            1995 - ((Process.getThreadPriority(0) + 20) shr 6),
                            27 - KeyEvent.normalizeMetaState(0),
                            (51863 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                        ) as Class<*>
                        method = type.getMethod(buildName(0, 0, 0), Int::class.java)
                        cache[556071934] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Surface the real failure behind the reflective wrapper
                    throw e.cause ?: e
                }
            }
            // The transformed keys from this first pass fix keyCount, the size of roundKeys.
            countedKeys = firstPass
            val keyCount = countedKeys.size
            val roundKeys = IntArray(keyCount)

            // A second pass applies the same cached method to the raw keys again, and its results,
            // copied whole, become the round keys.
            var sourceKeys = keys
            val secondPass = IntArray(sourceKeys.size)
            for (i in sourceKeys.indices) {
                val key = sourceKeys[i]
                secondPass[i] = try {
                    val cache = ReflectionTable.methodCache
                    var method = cache[556071934]
                    if (method == null) {
                        val type = ReflectionTable.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 1996,
                            27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (AndroidCharacter.getMirror('0').code + 51815).toChar()
                        ) as Class<*>
                        method = type.getMethod(buildName(0, 0, 0), Int::class.java)
                        cache[556071934] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            sourceKeys = secondPass
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)

            state.position = 0
            // data.size must be even: each block reads data[index] and data[index + 1], so an odd
            // length throws on the last block.
            while (state.position < data.size) {
                var index = state.position
                val word = data[index]
                val highLeft = (word shr 16).toChar()
                block[0] = highLeft
                val lowLeft = word.toChar()
                block[1] = lowLeft
                val highRight = (data[index + 1] shr 16).toChar()
                block[2] = highRight
                index++
                val lowRight = data[index].toChar()
                block[3] = lowRight
                // Example: the pair 0x00120034, 0x00560078 gives left 0x00120034 and right
                // 0x00560078, each rebuilt from its high and low chars.
                state.left = (highLeft.code shl 16) + lowLeft.code
                state.right = (highRight.code shl 16) + lowRight.code
                CipherState.swapKeys(roundKeys)
                // Rounds use roundKeys[0] through [15], and the two steps after them read [16] and
                // [17], so roundKeys needs at least 18 entries.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.mix(state.left)
                    val next = try {
                        val cache = ReflectionTable.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionTable.loadClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2105,
                                View.getDefaultSize(0, 0) + 39,
                                (TextUtils.indexOf("", '0') + 1).toChar()
                            ) as Class<*>
                            method = type.getMethod(
                                buildName(0, 1, 0),
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1314769320] = method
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
                // After the last round the halves are crossed once more: the old left, xored with
                // key 16, becomes the right, and the old right, xored with key 17, becomes the
                // left.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr keeps the high char free of sign bits and toChar keeps the low 16 bits, so
                // each half splits back into two chars.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.swapKeys(roundKeys)
                val position = state.position
                // A block is written at position * 2, so blocks do not overlap only if the call
                // below moves position on by 2 each time, matching the two ints consumed.
                output[position * 2] = block[0]
                output[position * 2 + 1] = block[1]
                output[position * 2 + 2] = block[2]
                output[position * 2 + 3] = block[3]
                try {
                    val cache = ReflectionTable.methodCache
                    var method = cache[-686089221]
                    if (method == null) {
                        method = (ReflectionTable.loadClass(
                            58 - ExpandableListView.getPackedPositionGroup(0L),
                            Color.red(0) + 46,
                            (KeyEvent.normalizeMetaState(0) + 12587).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    // Advances the cipher state to the next block
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(output, 0, length)
        }

        /**
         * Builds a name of seed * 3 + 1 single-byte chars: the first byte is 108 - offset, and
         * each next one is the previous minus nameBytes[index], with index starting at start * 2 +
         * 4. Example: seed 1 and start 0 give four bytes, v, v - s[4], v - s[4] - s[5] and v -
         * s[4] - s[5] - s[6]; with seed 0 nameBytes is not read.
         */
        private fun buildName(seed: Byte, offset: Short, start: Byte): String {
            val size = seed * 3 + 1
            var value = 108 - offset
            val source = nameBytes
            var index = start * 2 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                // toByte keeps the low 8 bits, so value may run below 0 or above 255 and still
                // wrap into a byte; ISO-8859-1 then maps each byte to the char with its unsigned
                // value.
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = source[index]
                index++
                value += -step
                position = next
            }
        }
        /**
         * decodeTable feeds buildKey, and chars is the table decodeChars maps and slices.
         */
        private val decodeTable: ByteArray? = ByteArray(0)
        private val decodeSeed: Int = 172
        private val chars: CharArray = charArrayOf()

        // Decodes a string from the character table; params holds offset, length, shift and rotation
        private fun decodeChars(value: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // Each byte of value is a flag for the char at the same position: 1 picks one
            // transform and anything else the other, so value must be at least length1 bytes long.
            val byteValue: ByteArray? = value?.toByteArray(Charsets.ISO_8859_1)
            val relative = IndexHolder()
            // params must hold at least four entries.
            val offset = params[0]
            val length1 = params[1]
            val shift = params[2]
            val rotate = params[3]
            var cur: CharArray = chars

            // every table entry is first mapped through a reflectively loaded method
            val length = cur.size
            val mapped = CharArray(length)
            // The whole table is mapped char by char before slicing, through a method cached under
            // 982032542 in ReflectionLoader's cache, apart from the caches that decrypt and
            // decodeString use.
            for (i in 0 until length) {
                mapped[i] = try {
                    var method = ReflectionLoader.methodCache[982032542]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val loaded = ReflectionLoader.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 1212,
                            TextUtils.lastIndexOf("", '0', 0) + 77,
                            (MotionEvent.axisFromString("") + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKey(-1, 0, 2, name)
                        method = loaded.getMethod(name[0] as String, Int::class.java)
                        ReflectionLoader.methodCache[982032542] = method
                    }
                    (method as Method).invoke(null, cur[i].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            cur = mapped

            var result = CharArray(length1)
            // Takes length1 chars starting at offset, so offset + length1 must not exceed the
            // table size.
            System.arraycopy(cur, offset, result, 0, length1)
            if (byteValue != null) {
                val decoded = CharArray(length1)
                relative.index = 0
                var previous = '\u0000'

                while (relative.index < length1) {
                    val index = relative.index
                    if (byteValue[index].toInt() == 1) {
                        decoded[index] = try {
                            var method = ReflectionLoader.methodCache[-1736198367]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val loaded = ReflectionLoader.loadClass(
                                    2946 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                    38 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    TextUtils.getOffsetAfter("", 0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildKey(-1, 0, 1, name)
                                method = loaded.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                ReflectionLoader.methodCache[-1736198367] = method
                            }
                            (method as Method).invoke(null, result[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            var method = ReflectionLoader.methodCache[214171600]
                            if (method == null) {
                                val loaded = ReflectionLoader.loadClass(
                                    58 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    KeyEvent.getModifierMetaStateMask().toByte() + 47,
                                    (12587 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                                ) as Class<*>
                                method = loaded.getMethod("", Int::class.java, Int::class.java)
                                ReflectionLoader.methodCache[214171600] = method
                            }
                            (method as Method).invoke(null, result[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    // previous must be updated before the cursor moves; the reflective call on
                    // relative is what advances relative.index, and the loop ends only through it.
                    previous = decoded[relative.index]
                    try {
                        var method = ReflectionLoader.methodCache[-1749183908]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val loaded = ReflectionLoader.loadClass(
                                2204 - TextUtils.lastIndexOf("", '0', 0, 0),
                                28 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKey(-1, 0, 0, name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache[-1749183908] = method
                        }
                        (method as Method).invoke(null, relative, relative)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                result = decoded
            }

            // Rotates left by rotate places, which must not exceed length1: for "abcde" and rotate
            // 2, split is 3, "ab" moves to the end and "cde" to the front, giving "cdeab".
            if (rotate > 0) {
                val copy = CharArray(length1)
                System.arraycopy(result, 0, copy, 0, length1)
                val split = length1 - rotate
                System.arraycopy(copy, 0, result, split, rotate)
                System.arraycopy(copy, rotate, result, 0, split)
            }

            // Runs after the rotation, and the order matters: "cdeab" reversed is "baedc", whereas
            // reversing "abcde" first and then rotating would give "cbaed".
            if (reverse) {
                val reversed = CharArray(length1)
                relative.index = 0
                while (relative.index < length1) {
                    reversed[relative.index] = result[length1 - relative.index - 1]
                    relative.index++
                }

                result = reversed
            }

            // Subtracts shift from every char code, so 'd' with shift 3 becomes 'a'. A code below
            // the shift wraps into the top of the char range, because toChar keeps the low 16
            // bits.
            if (shift > 0) {
                relative.index = 0
                while (relative.index < length1) {
                    result[relative.index] = (result[relative.index].code - params[2]).toChar()
                    relative.index++
                }
            }

            out[0] = String(result)
        }

        // Builds a method name from the decode table
        private fun buildKey(start: Byte, step: Byte, offset: Int, out: Array<Any?>) {
            var index = start + 4
            val table = decodeTable
            var k = offset + 65
            val length = step * 3 + 1
            val key = ByteArray(length)
            val last = length - 1
            if (table == null) {
                k = index + -last
            }
            var i = 0
            while (true) {
                key[i] = k.toByte()
                if (i == last) break
                index++
                i++
                k += -table!![index]
            }
            // Masking with 0xff reads each byte as unsigned, so codes 128 to 255 stay as they are
            // instead of turning negative.
            out[0] = String(CharArray(key.size) { (key[it].toInt() and 0xff).toChar() })
        }

    /**
     * Source bytes for decodeName's step-by-step subtraction.
     */
    private val keyBytes: ByteArray? = ByteArray(0)

    /**
     * Only keySeed and 7 is used, to derive decodeName's arguments for one lookup in decodeString.
     */
    private val keySeed: Int = 81

    /**
     * decodeString's char table, mapped and sliced the same way decodeChars handles chars.
     */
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

      // Same pipeline as decodeChars, here using ReflectionHelper's cache: map the whole table
      // through the method cached under 982032542, slice it, run the flagged chained pass, then
      // rotate, reverse and shift.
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
          // The branches come in the other order from decodeChars but pair the same way: flag 1
          // uses the method under -1736198367, and any other flag uses the one under 214171600.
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
                // With keySeed 81, first is 1 and second is 0, so the lookup asks decodeName(1, 0,
                // 0) for a name.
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
          // As in decodeChars, previous must take the new char before the reflective call below
          // moves cursor.index on.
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
          // Char minus Int gives a Char, so each code drops by shift with the same 16-bit
          // wraparound as in decodeChars.
          result[cursor.index] = result[cursor.index] - params[2]
          cursor.index++
        }
      }

      return String(result)
    }

    // Builds a reflective method name from keyBytes.
    private fun decodeName(start: Int, offsetSeed: Int, lengthSeed: Byte): String {
      // Builds a name of 1 - lengthSeed * 2 chars, so lengthSeed must be 0 or negative. The first
      // code is start + 65, and each next one subtracts keyBytes at position, which is incremented
      // before use and so first reads index 4 - offsetSeed * 3. Example: lengthSeed -1 and
      // offsetSeed 0 give three chars, v, v - b[4] and v - b[4] - b[5].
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
          // Each byte is read as unsigned, as in buildKey, so codes 128 to 255 stay as they are.
          return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
        }
        index++
        value = -source!![position] + value
      }
    }
    }
}
