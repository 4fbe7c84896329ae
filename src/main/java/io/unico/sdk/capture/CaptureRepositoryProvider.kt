/*
 * Resolves the registered CaptureDataSource from DependencyRegistry and wraps it in a
 * CaptureRepositoryImpl, or throws CaptureException when none is registered. The exception message
 * is the data source's qualified class name plus text that decodeMessage rebuilds. decodeMessage
 * first finds a length, either from a reflected helper or, when that helper returns -1, from a
 * stored table. It then emits one character from a reflected helper and derives each remaining
 * character from the previous one. The init block must set the name table and the message keys
 * first. Every reflected Method is cached in ReflectionCache.methods under a fixed id, and the id
 * used for the length lookup is shared by two call sites.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal object CaptureRepositoryProvider : Lambda<Any>(0), Function0<Any> {
  private var nameBytes: ByteArray? = null

  private var nameShift: Int = 0

  /**
   * Optional byte source for the message; when it is null, the 16-bit messageShorts table is read
   * instead.
   */
  private var messageBytes: ByteArray? = null

  /**
   * indexKey, mixKey and offsetKey are set only by initMessageKeys. indexKey and offsetKey are
   * XORed with a fixed 64-bit constant and narrowed to Int before use.
   */
  private var indexKey: Int = 0

  private var messageShorts: ShortArray? = null

  private var mixKey: Int = 0

  private var offsetKey: Int = 0

  private var flowCounter: Int = 0

  private var flowState: Int = 0

  private var invokeSeed: Int = 0

  private var invokeState: Int = 0

  /**
   * Shared instance registered by [CaptureModule].
   */
  @JvmField
  val instance: CaptureRepositoryProvider = this

  /**
   * Tables and keys are filled here, before create can reach decodeMessage.
   */
  init {
    initNameTable()
    flowCounter = 0
    flowState = 1
    invokeSeed = 0
    invokeState = 1
    initMessageKeys()
    val step = invokeSeed + 83
    invokeState = step % 128
  }

  internal fun initMessageKeys() {
    mixKey = -1505189257
    offsetKey = 1711693668
    indexKey = 1137425032
    messageBytes = byteArrayOf()
  }

  fun create(): CaptureRepository {
    val dependency = DependencyRegistry.find(Reflection.getOrCreateKotlinClass(CaptureDataSource::class.java))
    if (dependency != null) {
      return CaptureRepositoryImpl(dependency as CaptureDataSource)
    }
    val className = Reflection.getOrCreateKotlinClass(CaptureDataSource::class.java).qualifiedName
    // The decoding seeds combine fixed numbers with results of platform calls, so both affect the
    // decoded text.
    val lengthSeed = -23 - ExpandableListView.getPackedPositionGroup(0L)
    val indexSeed = -634250613 - (android.os.Process.myPid() shr 22)
    val keySeed = (ViewConfiguration.getLongPressTimeout() shr 16) + 1068565248
    val scrollFriction = ViewConfiguration.getScrollFriction()
    // Sign of the scroll friction minus 1: positive friction gives 0, zero gives -1 and negative
    // gives -2. The result becomes the XOR mask.
    val mask = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toByte()
    // Keeps only the bits of the key repeat timeout above the low 16 as the per-character delta.
    val delta = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toShort()
    val out = arrayOfNulls<Any>(1)
    decodeMessage(lengthSeed, indexSeed, keySeed, mask, delta, out)
    val exceptionMessage = className + (out[0] as String).intern()
    throw CaptureException(exceptionMessage)
  }

  override fun invoke(): Any {
    // invokeSeed stays 0 after init, so i is 119, which is odd, and invoke returns the result of
    // create.
    val i = invokeSeed + 119
    invokeState = i % 128
    if (i % 2 != 0) {
      return create()
    }
    create()
    throw NullPointerException()
  }

  internal fun initNameTable() {
    nameBytes = byteArrayOf()
    nameShift = 98
  }

  // Builds the text appended to the class name when the dependency is missing.
  private fun decodeMessage(lengthSeed: Int, indexSeed: Int, keySeed: Int, mask: Byte, delta: Short, out: Array<Any?>) {
    val state = DecodeState()
    val builder = StringBuilder()
    val offset = offsetKey
    // The length comes from a reflected two-int helper called with lengthSeed and offsetKey.
    var length: Int = try {
      val args = arrayOfNulls<Any>(2)
      args[1] = offset
      args[0] = lengthSeed
      val cache = ReflectionCache.methods
      // The same cache id is used at the index lookup below, so whichever call runs first resolves
      // the Method for both.
      var method = cache[-1088808784]
      if (method == null) {
        val type = ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 1151,
            62 - (android.os.Process.myPid() shr 22),
            (TextUtils.getTrimmedLength("") + 15669).toChar()) as Class<*>
        val first = 5.toByte()
        val second = (first - 5).toByte()
        val name = arrayOfNulls<Any>(1)
        decodeName(first.toShort(), second.toInt(), second, name)
        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        cache[-1088808784] = method
      }
      (method as Method).invoke(null, *args) as Int
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
    // A length of -1 means the length has to be read from a stored table instead.
    val useTable = length == -1
    if (useTable) {
      // Each table byte is passed through a reflected one-int helper into a copy. The copy only
      // serves to mark that a byte table exists; the branch below reads messageBytes directly.
      var table = messageBytes
      if (table != null) {
        val size = table.size
        val copy = ByteArray(size)
        for (i in 0 until size) {
          val value = table[i]
          copy[i] = try {
            val args = arrayOf<Any?>(value.toInt())
            val cache = ReflectionCache.methods
            var method = cache[-420608873]
            if (method == null) {
              val first = 2838 - KeyEvent.normalizeMetaState(0)
              val second = 27 - Color.alpha(0)
              val elapsedRealtime = SystemClock.elapsedRealtime()
              val type = ReflectionCache.loadClass(first, second,
                  ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 12528).toChar()) as Class<*>
              val base = 0.toByte()
              val start = base
              val name = arrayOfNulls<Any>(1)
              decodeName(base.toShort(), start.toInt(), start, name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache[-420608873] = method
            }
            (method as Method).invoke(null, *args) as Byte
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        table = copy
      }
      if (table == null) {
        // Without a byte table, the length is the messageShorts entry at indexSeed plus the
        // unmasked indexKey, added to the unmasked offsetKey and truncated to Short.
        length = ((messageShorts!![indexSeed + (indexKey.toLong() xor 0x24b86a7566065f57L).toInt()].toLong()
            xor 0x24b86a7566065f57L).toInt().toShort() + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
      } else {
        val bytes = messageBytes
        val key = indexKey
        // The index into messageBytes comes from the same reflected helper used for the length,
        // this time called with indexSeed and indexKey.
        val index: Int = try {
          val args = arrayOfNulls<Any>(2)
          args[1] = key
          args[0] = indexSeed
          val cache = ReflectionCache.methods
          var method = cache[-1088808784]
          if (method == null) {
            val type = ReflectionCache.loadClass(1151 - KeyEvent.getDeadChar(0, 0),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 62,
                (TextUtils.lastIndexOf("", '0', 0) + 15670).toChar()) as Class<*>
            val first = 5.toByte()
            val second = (first - 5).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(first.toShort(), second.toInt(), second, name)
            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            cache[-1088808784] = method
          }
          (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        // The byte entry plus the unmasked offsetKey is truncated to Byte, so the length lies in
        // -128..127.
        length = ((bytes!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
            + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
      }
    }
    // A length of zero or less skips decoding and leaves the output empty.
    if (length > 0) {
      val step = flowCounter + 19
      flowState = step % 128
      val start: Int
      val extra: Int
      // flowCounter is set only in init, where it becomes 0, so step is 19 and the odd branch
      // computes the start index.
      if (step % 2 == 0) {
        start = ((indexSeed shl length) * 2) shl (indexKey - 2645981833535577943L).toInt()
        // The start index moves one further when the length came from a table.
        extra = if (useTable) 1 else 0
      } else {
        start = indexSeed + length - 2 + (indexKey.toLong() xor 0x24b86a7566065f57L).toInt()
        extra = if (useTable) 1 else 0
      }
      state.index = start + extra
      val mix = mixKey
      // The reflected four-argument helper receives the state, keySeed, mixKey and the builder,
      // and returns the builder. The first character appended afterwards is state.current as that
      // call leaves it.
      val result: Any? = try {
        val args = arrayOfNulls<Any>(4)
        args[3] = builder
        args[2] = mix
        args[1] = keySeed
        args[0] = state
        val cache = ReflectionCache.methods
        var method = cache[-773666553]
        if (method == null) {
          val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
          val type = ReflectionCache.loadClass(2917 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
              (android.os.Process.myPid() shr 22) + 29,
              ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 31083).toChar()) as Class<*>
          val first = 1.toByte()
          val second = (first - 1).toByte()
          val name = arrayOfNulls<Any>(1)
          decodeName(first.toShort(), second.toInt(), second, name)
          method = type.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Any::class.java)
          cache[-773666553] = method
        }
        (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      (result as StringBuilder).append(state.current)
      state.previous = state.current
      var table = messageBytes
      // Both parity branches allocate the same copy. As above, the XORed copy only decides
      // fromBytes, and the loop reads the original arrays.
      if (table != null) {
        val copyStep = flowCounter + 75
        flowState = copyStep % 128
        val size: Int
        val copy: ByteArray
        if (copyStep % 2 == 0) {
          size = table.size
          copy = ByteArray(size)
        } else {
          size = table.size
          copy = ByteArray(size)
        }
        for (i in 0 until size) {
          copy[i] = (table[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
        }
        val endStep = flowCounter + 9
        flowState = endStep % 128
        table = copy
      }
      val fromBytes = table != null
      state.count = 1
      // Starting the count at 1 makes the loop add length - 1 characters, for length characters in
      // total. The table is read backwards because state.index decrements.
      while (state.count < length) {
        if (fromBytes) {
          val value = (messageBytes!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
          // Each character is the previous code plus ((value + delta) narrowed, XOR mask). For
          // example, previous 65, value 3, delta 0 and mask 0 give 68.
          state.current = (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
        } else {
          val value = (messageShorts!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
          state.current = (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
        }
        builder.append(state.current)
        state.previous = state.current
        state.count++
      }
    }
    out[0] = builder.toString()
  }

  // Decodes the name of a reflectively looked-up method from the name table.
  private fun decodeName(base: Short, start: Int, count: Byte, out: Array<Any?>) {
    // Output length is count * 3 + 1. The index starts at -1 and is incremented before each write,
    // so with count 0 only the starting value 110 - base is written.
    val size = count * 3 + 1
    var value = 110 - base
    val table = nameBytes
    var position = 3 - start * 3
    val result = ByteArray(size)
    var index = -1
    val last = size - 1
    if (table == null) {
      // A null table changes the starting value to position minus value.
      value = -value + position
      index = -1
    }
    while (true) {
      index++
      position++
      result[index] = value.toByte()
      if (index == last) {
        out[0] = String(result, Charsets.ISO_8859_1)
        return
      }
      // Each later byte subtracts the next table byte from the running value.
      value = -table!![position] + value
    }
  }
}
