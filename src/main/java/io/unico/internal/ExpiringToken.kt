/*
 * Holds one token string that Gson maps to a JSON key, with equality and hashing based only on
 * that string. toString puts the token after a label built at call time by decodeChars.
 * decodeChars shifts source characters and passes each one through a method looked up by
 * reflection. It then optionally rotates and reverses the result, and a second reflected method
 * moves the loop index. Both Method objects are cached in ReflectionCache.methodCache, and their
 * names come from decodeName reading the byte table and key set by the companion's init.
 */
package io.unico.internal

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName as c_2

class ExpiringToken constructor(
  @field:c_2("expire_token")
  @JvmField
  var expireToken: String = ""
) {

  /**
   * The label is rebuilt through decodeChars on every call with reverse set to true, and intern
   * hands back the pooled instance so that equal labels share one String.
   */
  override fun toString(): String =
    decodeChars(
      true,
      28 - TextUtils.indexOf("", '0'),
      "",
      View.resolveSize(0, 0) + 170,
      View.MeasureSpec.getSize(0) + 32
    ).intern() + expireToken + ""

  /**
   * A null or non-ExpiringToken argument fails the is-check and yields false; otherwise only the
   * token strings are compared.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if ((other !is ExpiringToken)) {
      return false
    }
    return expireToken == other.expireToken
  }

  /**
   * Hashes the same single field that equals compares, so equal tokens always produce equal
   * hashes.
   */
  override fun hashCode(): Int = expireToken.hashCode()

    
  companion object {
    private var encodedKey: Int = 0

    private var encodedBytes: ByteArray? = null

    // Sets the byte table and key before any companion function can run; decodeChars and
    // decodeName read the table with !!.
    init {
      encodedBytes = ByteArray(0)
      encodedKey = 191
    }

    // Passed unchanged as the second argument of the reflected per-character transform.
    private var charKey: Int = 281096080

    // Decodes an obfuscated string: each char is shifted, passed through a reflected
    // transform, then the result is optionally rotated and reversed.
    private fun decodeChars(reverse: Boolean, rotation: Int, source: String?, shift: Int, length: Int): String {
      try {
        val sourceChars = source?.toCharArray()
        // The loop body never changes cursor.index itself, so each loop relies on the reflected
        // advance call to move the index forward.
        val cursor = DecodeCursor()
        var chars = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
          val index = cursor.index
          // source must be non-null and hold at least length chars; otherwise this throws, and the
          // catch below rethrows it.
          cursor.current = sourceChars!![index]
          // The shift is added to the char code, so code 65 with shift 170 gives 235, and that
          // value is then handed to the transform.
          val shifted = (shift + cursor.current.code).toChar()
          chars[index] = shifted
          val key = charKey
          val cache = ReflectionCache.methodCache
          // Each Method is looked up once per cache key, and later characters and later calls
          // reuse the cached one.
          var transform = cache[-682669314]
          if (transform == null) {
            val owner = ReflectionCache.loadClass(
              Color.rgb(0, 0, 0) + 16780021,
              (48000 - View.MeasureSpec.getSize(0)).toChar(),
              25 - View.combineMeasuredStates(0, 0)
            ) as Class<*>
            val seed = encodedBytes!![0]
            val name = decodeName(seed.toShort(), seed.toShort(), seed.toShort())
            val intType = Int::class.javaPrimitiveType
            transform = owner.getMethod(name, intType, intType)
            cache[-682669314] = transform
          }
          // Invoked statically with a null receiver on the shifted code and charKey; the Char it
          // returns overwrites the shifted value stored just above.
          chars[index] = (transform as Method).invoke(null, shifted.code, key) as Char

          var advance = cache[2117455044]
          if (advance == null) {
            val owner = ReflectionCache.loadClass(
              2424 - KeyEvent.keyCodeFromString(""),
              View.MeasureSpec.getSize(0).toChar(),
              android.os.Process.getGidForName("") + 35
            ) as Class<*>
            val valueSeed = (encodedKey and 1).toShort()
            val indexSeed = encodedBytes!![0].toShort()
            advance = owner.getMethod(decodeName(valueSeed, indexSeed, indexSeed), Any::class.java, Any::class.java)
            cache[2117455044] = advance
          }
          (advance as Method).invoke(null, cursor, cursor)
        }

        // Left-rotates by rotation places: with length 5 and rotation 2, abcde becomes cdeab, so
        // the first rotation chars move to the end.
        if (rotation > 0) {
          cursor.shift = rotation
          val copy = CharArray(length)
          System.arraycopy(chars, 0, copy, 0, length)
          System.arraycopy(copy, 0, chars, length - cursor.shift, cursor.shift)
          System.arraycopy(copy, cursor.shift, chars, 0, length - cursor.shift)
        }

        // Reverses into a fresh array, so cdeab becomes baedc, and the index again advances only
        // through the reflected call.
        if (reverse) {
          val reversed = CharArray(length)
          cursor.index = 0
          while (cursor.index < length) {
            val index = cursor.index
            reversed[index] = chars[length - index - 1]
            val cache = ReflectionCache.methodCache
            var advance = cache[2117455044]
            if (advance == null) {
              val owner = ReflectionCache.loadClass(
                Color.red(0) + 2424,
                TextUtils.indexOf("", "").toChar(),
                34 - View.MeasureSpec.getSize(0)
              ) as Class<*>
              val valueSeed = (encodedKey and 1).toShort()
              val indexSeed = encodedBytes!![0].toShort()
              advance = owner.getMethod(decodeName(valueSeed, indexSeed, indexSeed), Any::class.java, Any::class.java)
              cache[2117455044] = advance
            }
            (advance as Method).invoke(null, cursor, cursor)
          }
          chars = reversed
        }
        return String(chars)
      } catch (e: Throwable) {
        // Reflective invoke wraps failures from the called method, so the cause is rethrown when
        // present, and the throwable itself otherwise.
        throw e.cause ?: e
      }
    }

    // Rebuilds a reflected method name from the encoded byte table.
    private fun decodeName(valueSeed: Short, indexSeed: Short, lengthSeed: Short): String {
      // The output has 1 - 3*lengthSeed bytes, so a seed of -2 gives 7; each byte after the first
      // is the previous value minus the next table byte.
      val length = 1 - lengthSeed * 3
      val source = encodedBytes
      var index = indexSeed * 3 + 5
      var value = 122 - valueSeed * 55
      val out = ByteArray(length)
      val last = length - 1
      var pos = 0
      // For a null table, the start value becomes the start index minus last, and the index skips
      // one entry.
      if (source == null) {
        val previous = index
        index++
        value = previous + -last
      }
      while (true) {
        out[pos] = value.toByte()
        val next = pos + 1
        if (pos == last) {
          // ISO-8859-1 maps each byte to exactly one char of the method name.
          return String(out, Charsets.ISO_8859_1)
        }
        val b = source!![index]
        index++
        value += -b
        pos = next
      }
    }
  }

}
