/*
 * Holds a license response parsed by Gson, with a license object and a list of meta tags, read
 * through accessors and used by equals, hashCode and toString. Every one of these members also
 * updates static counters in the companion object, which all instances share. toString assembles
 * its text from two pieces produced by decode. decode maps input characters through a character
 * table and a shift, both obtained from methods looked up by reflection. Those lookups build the
 * method names with decodeName and store the Method objects in DynamicClasses.methodCache under
 * fixed integer keys, so later calls reuse them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class LicenseResponse {
  /**
   * The field target puts the annotation on the Java field, which is what Gson reads when it fills
   * this value by reflection.
   */
  @field:SerializedName("metaTagDorothy")
  private var metaTags: List<MetaTag>? = null

  @field:SerializedName("license")
  private var license: License? = null

  /**
   * Returns the parsed list unchanged, or null when the JSON had no such key. The counter writes
   * only change state shared through the companion object.
   */
  fun metaTags(): List<MetaTag>? {
    val sum = accessTurn + 99
    val step = sum % 128
    accessStep = step
    val result = metaTags
    accessTurn = (step + 87) % 128
    return result
  }

  /**
   * An instance of another type returns false. Otherwise the license fields are compared first and
   * the metaTags fields second, with Kotlin ==, so two null fields count as equal.
   */
  override fun equals(other: Any?): Boolean {
    val turn = accessTurn
    val sum = turn + 67
    accessStep = sum % 128
    if (sum % 2 == 0) {
      if (this === other) return true
    } else {
      // Odd turns divide by zero before the identity check.
      @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
      val quotient = 34 / 0
      if (this === other) return true
    }
    // A null other also fails this type check, so it ends here with false.
    if (other !is LicenseResponse) {
      accessStep = (turn + 17) % 128
      return false
    }
    if (license == other.license) {
      if (metaTags == other.metaTags) {
        val next = accessTurn + 89
        accessStep = next % 128
        if (next % 2 == 0) return true
        throw NullPointerException()
      }
      val next = accessTurn + 117
      accessStep = next % 128
      if (next % 2 == 0) return false
      throw NullPointerException()
    }
    // Different licenses return false without the metaTags lists being compared.
    return false
  }

  /**
   * On the even branch, the two field hashes are combined as license * 31 + metaTags. For example,
   * hashes 7 and 3 give 220.
   */
  override fun hashCode(): Int {
    val sum = accessTurn + 19
    accessStep = sum % 128
    return if (sum % 2 == 0) license!!.hashCode() * 31 + metaTags!!.hashCode()
    else license!!.hashCode() / 5 / metaTags!!.hashCode()
  }

  /**
   * Reads accessStep and writes accessTurn, the reverse of what metaTags() does, so the two
   * accessors feed each other's counter.
   */
  fun license(): License? {
    val step = accessStep
    val sum = step + 11
    accessTurn = sum % 128
    if (sum % 2 != 0) {
      val result = license
      accessTurn = (step + 85) % 128
      return result
    }
    throw NullPointerException()
  }

  /**
   * Produces prefix + license + separator + metaTags. The prefix and separator come from decode,
   * each with an offset computed from a platform call.
   */
  override fun toString(): String {
    val prefixOffset = 126 - android.os.Process.getGidForName("")
    val prefixOut = arrayOfNulls<Any>(1)
    decode(null, null, prefixOffset, "", prefixOut)
    // intern returns the JVM's canonical instance of the decoded text, so equal decoded strings
    // share one object.
    val prefix = (prefixOut[0] as String).intern()
    // Kotlin's toString on a nullable value yields "null" for a missing license instead of
    // throwing.
    val licenseText = license.toString()
    val separatorOffset = (ViewConfiguration.getEdgeSlop() shr 16) + 127
    val separatorOut = arrayOfNulls<Any>(1)
    decode(null, null, separatorOffset, "", separatorOut)
    val text = prefix + licenseText + (separatorOut[0] as String).intern() + metaTags + ""
    val sum = accessStep + 119
    accessTurn = sum % 128
    if (sum % 2 == 0) {
      @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
      val quotient = 93 / 0
      return text
    }
    return text
  }

  /**
   * Everything here is static, so one set of counters and caches serves every LicenseResponse.
   */
  companion object {
    // Byte table and seed from which the names of reflectively looked up methods are decoded.
    private val nameBytes: ByteArray? = byteArrayOf()
    private val nameSeed = 125

    // Counters and switches that only steer control flow.
    private var decodeStep = 0
    private var decodeTurn = 1
    /**
     * accessStep and accessTurn are rewritten on each accessor call. Because of the % 128, they
     * stay within 0..127 while their sums are non-negative.
     */
    private var accessStep = 0
    private var accessTurn = 1
    private var useCharInput = true
    private var useByteInput = true

    /**
     * The table that decode indexes, after passing each char through a reflected method, and the
     * key from which the per-call shift is derived.
     */
    private var charTable: CharArray? = charArrayOf()
    private var charKey = 1717532665

    // Decodes a string from the given codes, chars or encoded bytes into out[0].
    private fun decode(codes: IntArray?, chars: String?, offset: Int, encoded: String?, out: Array<Any?>) {
      var encodedBytes: ByteArray? = null
      if (encoded != null) {
        val sum = decodeStep + 123
        decodeTurn = sum % 128
        encodedBytes = (encoded as java.lang.String).getBytes("")
        val next = decodeTurn + 19
        decodeStep = next % 128
      }
      val charInput = chars?.toCharArray()
      // Carries the loop index and length. In the byte and char modes the index is never
      // incremented locally, so the loop ends only if the reflected call that receives the cursor
      // moves cursor.index forward.
      val cursor = DecodeCursor()
      var table = charTable
      // Builds a fresh mapped copy, so the stored charTable itself is never modified by decode.
      if (table != null) {
        val length = table.size
        val mapped = CharArray(length)
        for (index in 0 until length) {
          val ch = table[index]
          val mappedChar = try {
            val args = arrayOf<Any?>(ch.code)
            // Class loading and name decoding run only when this key is missing from the cache.
            // After that, the stored Method is reused.
            val cache = DynamicClasses.methodCache
            var method = cache[-813560874]
            if (method == null) {
              val first = 2232 - ExpandableListView.getPackedPositionChild(0L)
              val second = 27 - TextUtils.lastIndexOf("", '0', 0)
              val packed = ExpandableListView.getPackedPositionForChild(0, 0)
              val type = DynamicClasses.loadClass(
                first,
                second,
                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1).toChar(),
              ) as Class<*>
              val seed: Byte = 0
              val count: Byte = seed
              val name = arrayOfNulls<Any>(1)
              decodeName(seed.toShort(), count.toInt(), count, name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache[-813560874] = method
            }
            (method as Method).invoke(null, *args) as Char
          } catch (e: Throwable) {
            // Reflection wraps the invoked method's exceptions. Rethrowing the cause lets callers
            // see the original exception rather than the wrapper.
            throw e.cause ?: e
          }
          mapped[index] = mappedChar
        }
        table = mapped
      }
      val key = charKey
      // One value for the whole call, obtained by passing charKey to a reflected static method. It
      // is subtracted from every output char.
      val shift = try {
        val args = arrayOf<Any?>(key)
        val cache = DynamicClasses.methodCache
        var method = cache[45616011]
        if (method == null) {
          val first = 1477 - TextUtils.indexOf("", "", 0)
          val uptime = SystemClock.elapsedRealtime()
          val type = DynamicClasses.loadClass(
            first,
            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 33,
            ((android.os.Process.myPid() shr 22) + 63797).toChar(),
          ) as Class<*>
          val seed = (nameSeed and 3).toByte()
          val count = (seed - 1).toByte()
          val name = arrayOfNulls<Any>(1)
          decodeName(seed.toShort(), count.toInt(), count, name)
          method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
          cache[45616011] = method
        }
        (method as Method).invoke(null, *args) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }

      if (useByteInput) {
        val bytes = encodedBytes!!
        cursor.length = bytes.size
        val result = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
          val index = cursor.index
          val length = cursor.length
          if (index >= length) {
            break
          }
          // Kotlin bytes are signed, so a byte plus offset can land anywhere in the table,
          // including below the byte's unsigned value.
          result[index] = table!![bytes[length - 1 - index] + offset] - shift
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = cursor
            args[0] = cursor
            val cache = DynamicClasses.methodCache
            var method = cache[1223217429]
            if (method == null) {
              val type = DynamicClasses.loadClass(
                2261 - (ViewConfiguration.getLongPressTimeout() shr 16),
                39 - Gravity.getAbsoluteGravity(0, 0),
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
              ) as Class<*>
              val seed: Byte = 2
              val count = (seed - 2).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(seed.toShort(), count.toInt(), count, name)
              method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[1223217429] = method
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          val sum = decodeStep + 15
          decodeTurn = sum % 128
        }
        out[0] = String(result)
        return
      }
      if (useCharInput) {
        val sum = decodeStep + 119
        decodeTurn = sum % 128
        // This mode requires chars to be non-null. The !! throws before any output is built if
        // they are not.
        cursor.length = charInput!!.size
        val result = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
          val index = cursor.index
          val length = cursor.length
          if (index >= length) {
            val text = String(result)
            val next = decodeStep + 11
            decodeTurn = next % 128
            if (next % 2 != 0) {
              out[0] = text
              return
            }
            throw NullPointerException()
          }
          // Unlike the byte mode, the offset is subtracted from the char code rather than added.
          result[index] = table!![charInput[length - 1 - index].code - offset] - shift
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = cursor
            args[0] = cursor
            val cache = DynamicClasses.methodCache
            var method = cache[1223217429]
            if (method == null) {
              val type = DynamicClasses.loadClass(
                2261 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                TextUtils.indexOf("", "") + 39,
                Color.green(0).toChar(),
              ) as Class<*>
              val seed: Byte = 2
              val count = (seed - 2).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(seed.toShort(), count.toInt(), count, name)
              method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[1223217429] = method
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
      // Used only when both switches are false. This path requires codes, and its index advances
      // locally instead of through a reflected call.
      var index = 0
      cursor.length = codes!!.size
      val result = CharArray(cursor.length)
      while (true) {
        cursor.index = index
        index = cursor.index
        val length = cursor.length
        if (index >= length) {
          break
        }
        result[index] = table!![codes[length - 1 - index] - offset] - shift
        index++
      }
      out[0] = String(result)
    }

    // Rebuilds a method name from the byte table into out[0].
    private fun decodeName(seed: Short, count: Int, offset: Byte, out: Array<Any?>) {
      val source = nameBytes
      var value = seed * 2 + 114
      val size = count * 3 + 1
      var position = offset * 3 + 4
      val result = ByteArray(size)
      val last = size - 1
      var index = 0
      // Without a byte table, the starting value and position are each adjusted once before the
      // loop.
      if (source == null) {
        value += position
        position++
      }
      while (true) {
        result[index] = value.toByte()
        // The length check comes before the next read, so a name of size n reads only n - 1 table
        // bytes. With count 0, the single starting byte is returned and nameBytes is never read.
        if (index == last) {
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        value += source!![position]
        position++
        index++
      }
    }
  }
}
