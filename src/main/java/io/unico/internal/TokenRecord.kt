/*
 * Immutable value holding a label, an optional detail and an optional expiry, with equality and
 * hashing over all three fields. toString joins the fields with three separators, each one built
 * by decodeChars from a slice of charTable. decodeChars runs two passes. The first pass sends each
 * table char through three reflected methods into a LongArray: one returns a Long for the char
 * code, one mixes it with position, seedValue and key, and one advances the index. The second pass
 * narrows each long to a char. The Method objects are cached by numeric key in
 * ReflectionCache.methodCache, and their names come from decodeName.
 */
package io.unico.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All properties are read-only, and a nullable expiry keeps a missing value distinct from zero.
 */
class TokenRecord(
  val label: String,
  val detail: String? = null,
  val expiry: Long? = null
) {

    /**
     * Compares all three fields; a null detail or expiry matches only another null, because
     * Kotlin's == handles null on either side.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenRecord) return false

        if (label != other.label) return false
        if (detail != other.detail) return false
        if (expiry != other.expiry) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier combination with 0 for null fields, so a record with null
     * detail and expiry hashes to 961 times label.hashCode().
     */
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + (detail?.hashCode() ?: 0)
        result = 31 * result + (expiry?.hashCode() ?: 0)
        return result
    }

    /**
     * Emits label, detail and expiry in that order, each after its decoded separator; string
     * concatenation prints a null detail or expiry as the text null, and the closing parenthesis
     * is literal.
     */
    override fun toString(): String =
        decodeChars(View.MeasureSpec.getSize(0).toChar(), KeyEvent.normalizeMetaState(0), 18 - Color.red(0)).intern() +
                label +
                decodeChars(
                    (306 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                    View.getDefaultSize(0, 0) + 18,
                    14 - KeyEvent.getDeadChar(0, 0)
                ).intern() +
                detail +
                decodeChars(
                    ((KeyEvent.getMaxKeyCode() shr 16) + 23864).toChar(),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 32,
                    View.MeasureSpec.getSize(0) + 13
                ).intern() +
                expiry +
                ")"

    
  companion object {
    /**
     * Passed as the third argument of the reflected mixing call for every character.
     */
    private var seedValue: Long = 6502169857193838928L

    private var encodedKey: Int = 0

    /**
     * decodeChars reads indices offset through offset+length-1 here, and an index beyond the
     * array's size throws inside the try.
     */
    private var charTable: CharArray = charArrayOf()

    private var encodedBytes: ByteArray? = null

    /**
     * Runs on class load before any companion function, replacing the null byte table and setting
     * the key that decodeName depends on.
     */
    init {
      encodedBytes = ByteArray(0)
      encodedKey = 177
    }

    // Decodes an obfuscated string from charTable; the helper methods are resolved
    // reflectively and cached by numeric key in ReflectionCache.methodCache.
    private fun decodeChars(key: Char, offset: Int, length: Int): String {
      try {
        val state = DecodeState()
        // Intermediate results are kept as Long until the second pass narrows them.
        val values = LongArray(length)
        state.index = 0
        while (state.index < length) {
          val index = state.index
          val encoded = charTable[offset + index]
          val cache = ReflectionCache.methodCache
          var toLong = cache[-591996284]
          if (toLong == null) {
            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val owner = ReflectionCache.loadClass(
              2684 - packedGroup.compareTo(0L),
              ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 29447).toChar(),
              (android.os.Process.myTid() shr 22) + 43
            ) as Class<*>
            toLong = owner.getMethod(decodeName(0, 0, 1), Int::class.javaPrimitiveType)
            cache[-591996284] = toLong
          }
          // The char code goes in as an Int, and the Long that comes back feeds the mixing step.
          val encodedValue = (toLong as Method).invoke(null, encoded.code) as Long

          val position = state.index.toLong()
          val seed = seedValue
          var mix = cache[1636254147]
          if (mix == null) {
            val first = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1209
            val second = (-1 - android.os.Process.getGidForName("")).toChar()
            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
            val owner = ReflectionCache.loadClass(first, second, packedGroup.compareTo(0L) + 41) as Class<*>
            val name = decodeName(0, 0, 2)
            val longType = Long::class.javaPrimitiveType
            mix = owner.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
            cache[1636254147] = mix
          }
          // The encoded value is mixed with the character's position, seedValue and the key's
          // code, so the third char uses position 2.
          values[index] = (mix as Method).invoke(null, encodedValue, position, seed, key.code) as Long

          // Both passes look the advance method up under the same cache key, so whichever pass
          // resolves it first shares it with the other.
          var advance = cache[-1194205056]
          if (advance == null) {
            val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val owner = ReflectionCache.loadClass(
              1087 - TextUtils.getOffsetBefore("", 0),
              (18490 - packedChild.compareTo(0L)).toChar(),
              View.resolveSizeAndState(0, 0, 0) + 35
            ) as Class<*>
            advance = owner.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
            cache[-1194205056] = advance
          }
          (advance as Method).invoke(null, state, state)
        }

        val chars = CharArray(length)
        state.index = 0
        while (state.index < length) {
          val index = state.index
          // toInt().toChar() keeps only the low 16 bits, so 65601 (0x10041) becomes 'A' (0x41).
          chars[index] = values[index].toInt().toChar()
          val cache = ReflectionCache.methodCache
          var advance = cache[-1194205056]
          if (advance == null) {
            val threadMillis = SystemClock.currentThreadTimeMillis()
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val owner = ReflectionCache.loadClass(
              View.MeasureSpec.getSize(0) + 1087,
              (threadMillis.compareTo(-1L) + 18490).toChar(),
              35 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
            ) as Class<*>
            advance = owner.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
            cache[-1194205056] = advance
          }
          (advance as Method).invoke(null, state, state)
        }
        return String(chars)
      } catch (e: Throwable) {
        // Unwraps the cause of a reflective failure so the called method's own exception
        // propagates, falling back to the throwable itself.
        throw e.cause ?: e
      }
    }

    // Rebuilds a reflected method name from the encoded byte table.
    private fun decodeName(lengthSeed: Int, indexSeed: Byte, valueSeed: Byte): String {
      // Starts from 106 - 2*valueSeed at table index 2*indexSeed + 4 and yields 1 - 3*lengthSeed
      // bytes. Every call here passes lengthSeed 0, so each name is one byte long and the loop
      // returns before reading the table.
      var value = 106 - valueSeed * 2
      var index = indexSeed * 2 + 4
      val length = 1 - lengthSeed * 3
      val source = encodedBytes
      val out = ByteArray(length)
      // pos starts at -1 and is incremented before each write, so the first byte lands at index 0.
      var pos = -1
      val last = length - 1
      if (source == null) {
        val next = index + 1
        value = -index + value
        index = next
      }
      while (true) {
        pos++
        out[pos] = value.toByte()
        if (pos == last) {
          return String(out, Charsets.ISO_8859_1)
        }
        val b = source!![index]
        index++
        value = -b + value
      }
    }
  }

}
