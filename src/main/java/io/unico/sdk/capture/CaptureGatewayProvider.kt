/*
 * Resolves the registered CaptureApi from DependencyRegistry and wraps it in a CaptureGatewayImpl,
 * or throws CaptureException when none is registered. The exception message is the API's qualified
 * class name followed by text that decodeMessage rebuilds at run time. The init block must fill
 * the name table and the cipher key before decodeMessage and decodeName read them. Each decoding
 * step calls a helper method found by reflection. The Method is looked up once, stored in
 * ReflectionCache.methods under a fixed integer id and reused on later calls.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal object CaptureGatewayProvider : Lambda<Any>(0), Function0<Any> {
  /**
   * Byte table read by decodeName; initNameTable sets it to an empty array.
   */
  private var nameBytes: ByteArray? = null

  private var nameShift: Int = 0

  /**
   * Key mixed into decodeMessage, set only by initCipherKey.
   */
  private var cipherKey: Long = 0L

  /**
   * Rolling counters that decodeMessage updates; every update keeps them in 0..127 through % 128.
   */
  private var flowCounter: Int = 0

  private var flowState: Int = 0

  private var invokeState: Int = 0

  private var invokeSeed: Int = 0

  /**
   * The call order matters: the table and key are set here before any decoding reads them.
   */
  init {
    initNameTable()
    flowCounter = 0
    flowState = 1
    invokeState = 0
    invokeSeed = 1
    initCipherKey()
    val i = invokeSeed + 113
    invokeState = i % 128
  }

  // Builds the text appended to the class name when the dependency is missing.
  private fun decodeMessage(text: String?, offset: Int, out: Array<Any?>) {
    val chars = text?.toCharArray()
    val state = CharCipherState()
    // The decoded array keeps a four-character header in front, so the loop starts at position 4
    // and the final string drops those four characters.
    val decoded = CharCipherState.prepare(cipherKey xor 0x6816e5e238159b44L, chars, offset)
    state.position = 4
    val step = flowCounter + 117
    flowState = step % 128
    while (true) {
      val position = state.position
      // The loop ends only when state.position reaches the array size, and no line in the loop
      // itself increments it.
      if (position >= decoded.size) {
        break
      }
      val loopStep = flowState + 33
      flowCounter = loopStep % 128
      val shift = position - 4
      state.index = shift
      // Each character is XORed with one of the four header characters, chosen by position % 4.
      // The result is then passed, together with its index past the header and the key, to the
      // reflected three-long method, which returns the replacement char.
      val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
      val index = shift.toLong()
      val key = cipherKey
      val cache = ReflectionCache.methods
      val value: Char = try {
        val args = arrayOfNulls<Any>(3)
        args[2] = key
        args[1] = index
        args[0] = mixed
        var method = cache[1615051288]
        // The Method is resolved only on the first use of this cache id; later iterations reuse
        // the cached object.
        if (method == null) {
          val type = ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatDelay() shr 16) + 479,
              52 - TextUtils.indexOf("", '0', 0, 0), (View.getDefaultSize(0, 0) + 23105).toChar()) as Class<*>
          val base = 0.toByte()
          val start = base
          val name = arrayOfNulls<Any>(1)
          // A count of 0 makes decodeName produce a one-character method name without reading the
          // name table.
          decodeName(base.toInt(), start.toShort(), start.toInt(), name)
          val longType = Long::class.javaPrimitiveType
          method = type.getMethod(name[0] as String, longType, longType, longType)
          cache[1615051288] = method
        }
        (method as Method).invoke(null, *args) as Char
      } catch (e: Throwable) {
        // Rethrows the cause so callers see the helper's own exception instead of the reflection
        // wrapper.
        throw e.cause ?: e
      }
      decoded[position] = value
      try {
        val args = arrayOfNulls<Any>(2)
        args[1] = state
        args[0] = state
        // The second helper receives the same state object in both arguments. It is the only call
        // in the loop that can move state.position forward.
        var method = cache[1760779253]
        if (method == null) {
          val first = 152 - TextUtils.getOffsetAfter("", 0)
          val second = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 43
          val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
          method = (ReflectionCache.loadClass(first, second,
              (59472 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()) as Class<*>)
              .getMethod("", Any::class.java, Any::class.java)
          cache[1760779253] = method
        }
        (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }
    // Builds the string from the decoded characters after the four-character header.
    out[0] = String(decoded, 4, decoded.size - 4)
  }

  internal fun initCipherKey() {
    cipherKey = 8089174230466565011L
  }

  override fun invoke(): Any {
    // invokeSeed is 1 after init and nothing else assigns it, so i is 98, which is even, and
    // invoke returns the result of create.
    val i = invokeSeed + 97
    invokeState = i % 128
    if (i % 2 == 0) {
      return create()
    }
    create()
    throw NullPointerException()
  }

  fun create(): CaptureGateway {
    // Looks the dependency up by its KClass; a non-null result is cast to CaptureApi.
    val dependency = DependencyRegistry.find(Reflection.getOrCreateKotlinClass(CaptureApi::class.java))
    if (dependency != null) {
      return CaptureGatewayImpl(dependency as CaptureApi)
    }
    val className = Reflection.getOrCreateKotlinClass(CaptureApi::class.java).qualifiedName
    val offset = -TextUtils.indexOf("", '0', 0)
    val out = arrayOfNulls<Any>(1)
    decodeMessage("", offset, out)
    // The decoded suffix is interned and appended to the qualified class name, which may be null
    // if the class has none.
    val exceptionMessage = className + (out[0] as String).intern()
    throw CaptureException(exceptionMessage)
  }

  // Decodes the name of a reflectively looked-up method from the name table.
  private fun decodeName(base: Int, start: Short, count: Int, out: Array<Any?>) {
    val table = nameBytes
    // With start 0 the read position starts at 3. Each byte after the first subtracts the next
    // table byte from the running value.
    var position = 3 - start * 3
    var value = 106 - base * 2
    // Output length is count * 3 + 1. For example, count 0 gives a size of 1, so only the starting
    // value is written.
    val size = count * 3 + 1
    val result = ByteArray(size)
    var index: Int
    // A null table changes the starting value to position minus value before the loop.
    if (table == null) {
      value = -value + position
      index = 0
    } else {
      index = 0
    }
    while (true) {
      val next = index + 1
      result[index] = value.toByte()
      if (next == size) {
        // ISO_8859_1 maps each byte to exactly one char, so the name has one character per byte.
        out[0] = String(result, Charsets.ISO_8859_1)
        return
      }
      position++
      value = -table!![position] + value
      index = next
    }
  }

  internal fun initNameTable() {
    nameBytes = byteArrayOf()
    nameShift = 72
  }
}
