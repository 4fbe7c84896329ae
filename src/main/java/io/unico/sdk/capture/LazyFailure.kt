/*
 * Supplies a PreviewSurface on demand: invoke delegates to lookupFilter, which wraps an
 * AutoFitTextureView found in DependencyRegistry in a TexturePreviewSurface, or otherwise throws a
 * CaptureException. That exception's message joins the view's qualified class name with a string
 * produced by decryptString. decryptString runs a sixteen-round block transform over packed
 * integer data, using round keys mapped through a reflectively resolved method. decodeName builds
 * the method names those reflective lookups need. The init block runs initData before initKeys so
 * both arrays exist, and four counters are updated modulo 128 along the way.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Implementing Function0 lets the object serve as a no-argument PreviewSurface factory; each call
 * either returns a surface or throws.
 */
internal object LazyFailure : Function0<PreviewSurface> {
   /**
    * Read by decodeName as per-position increments; assigned by initData.
    */
   private var encryptedBytes: ByteArray? = null
   private var seed: Int = 0
   /**
    * Key material that is mapped element by element through a reflective method before it becomes
    * round keys; assigned by initKeys.
    */
   private var encryptedInts: IntArray? = null
   private var stepBase: Int = 0
   private var stepIndex: Int = 0
   private var hintBase: Int = 0
   private var hintIndex: Int = 0

   init {
      initData()
      stepBase = 0
      stepIndex = 1
      hintBase = 0
      hintIndex = 1
      initKeys()
      // With hintIndex at 1, step is 44, so hintBase becomes 44 and the odd-parity branch is not
      // entered.
      val step = hintIndex + 43
      hintBase = step % 128
      if (step % 2 != 0) {
         val unused = 52 / 0
      }
   }

   // Decodes packed 32-bit character blocks and stores the resulting string in out[0].
   private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
      // state carries the left and right halves and the block index across rounds; chars holds two
      // characters per input int, and out[0] receives only the first length of them.
      val state = CipherState()
      val block = CharArray(4)
      val chars = CharArray(data.size * 2)
      var keys = encryptedInts
      // When encryptedInts is null this mapping is skipped, and the later keys!! dereference
      // throws a NullPointerException.
      if (keys != null) {
         val step = stepBase + 125
         stepIndex = step % 128
         val parity = step % 2
         val size = keys.size
         val mapped = IntArray(size)
         var index = 0
         while (index < size) {
            val loopStep = stepBase + 73
            stepIndex = loopStep % 128
            // Both branches map the same key value through the method cached under 556071934; they
            // differ only in how the loadClass arguments are computed.
            if (loopStep % 2 == 0) {
               val value = keys[index]
               val result = try {
                  val cache = ReflectionLoader.methodCache
                  // The resolved Method is cached under a fixed key, so the class load and the
                  // name decoding happen only on the first miss.
                  var method = cache[556071934]
                  if (method == null) {
                     val first = Drawable.resolveOpacity(0, 0) + 1995
                     val second = 27 - TextUtils.getOffsetAfter("", 0)
                     val friction = ViewConfiguration.getScrollFriction()
                     // The third argument depends on the sign of the scroll friction: 51863 when
                     // positive, 51862 when zero, and 51861 when negative.
                     val type = ReflectionLoader.loadClass(first, second,
                        ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 51862).toChar()) as Class<*>
                     val zero: Byte = 0
                     val name = arrayOfNulls<Any>(1)
                     decodeName(zero.toShort(), zero, zero, name)
                     method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                     cache[556071934] = method
                  }
                  (method as Method).invoke(null, value) as Int
               } catch (e: Throwable) {
                  // Reflection wraps a target's exception in InvocationTargetException; rethrowing
                  // the cause passes the original exception to the caller.
                  throw e.cause ?: e
               }
               mapped[index] = result
               index = index shl 0
            } else {
               val value = keys[index]
               val result = try {
                  val cache = ReflectionLoader.methodCache
                  var method = cache[556071934]
                  if (method == null) {
                     val first = 1995 - TextUtils.indexOf("", "", 0)
                     val second = (KeyEvent.getMaxKeyCode() shr 16) + 27
                     val timeout = ViewConfiguration.getZoomControlsTimeout()
                     val type = ReflectionLoader.loadClass(first, second,
                        (51864 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()) as Class<*>
                     val zero: Byte = 0
                     val name = arrayOfNulls<Any>(1)
                     decodeName(zero.toShort(), zero, zero, name)
                     method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                     cache[556071934] = method
                  }
                  (method as Method).invoke(null, value) as Int
               } catch (e: Throwable) {
                  throw e.cause ?: e
               }
               mapped[index] = result
               index++
            }
         }
         keys = mapped
      }

      // The block loop reads roundKeys indices 0 through 17, so at least 18 keys are needed
      // whenever data is non-empty.
      val keyCount = keys!!.size
      val roundKeys = IntArray(keyCount)
      var sourceKeys = encryptedInts
      if (sourceKeys != null) {
         val size = sourceKeys.size
         val mapped = IntArray(size)
         var index = 0
         while (index < size) {
            val value = sourceKeys[index]
            val result = try {
               val cache = ReflectionLoader.methodCache
               var method = cache[556071934]
               if (method == null) {
                  val type = ReflectionLoader.loadClass(1995 - TextUtils.indexOf("", "", 0),
                     KeyEvent.normalizeMetaState(0) + 27,
                     (51863 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()) as Class<*>
                  val zero: Byte = 0
                  val name = arrayOfNulls<Any>(1)
                  decodeName(zero.toShort(), zero, zero, name)
                  method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                  cache[556071934] = method
               }
               (method as Method).invoke(null, value) as Int
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
            mapped[index] = result
            index++
            val step = stepBase + 11
            stepIndex = step % 128
            val parity = step % 2
         }
         sourceKeys = mapped
      }

      System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
      state.index = 0
      while (true) {
         var position = state.index
         if (position >= data.size) {
            out[0] = String(chars, 0, length)
            return
         }

         // Each block consumes two ints, which are split into four 16-bit chars and reassembled;
         // for example, a word of 0x00410042 gives the chars 0x41 and 0x42 and a left half of
         // 0x00410042. Reading data[position + 1] means an odd-length array fails on its last
         // block.
         val word = data[position]
         block[0] = (word shr 16).toChar()
         val high = block[0]
         block[1] = word.toChar()
         val low = block[1]
         block[2] = (data[position + 1] shr 16).toChar()
         val nextHigh = block[2]
         position++
         block[3] = data[position].toChar()
         val nextLow = block[3]
         state.left = (high.code shl 16) + low.code
         state.right = (nextHigh.code shl 16) + nextLow.code
         // permuteKeys is applied to roundKeys once before the rounds and once after the output
         // swap of every block.
         CipherState.permuteKeys(roundKeys)

         var round = 0
         // In each round, left is xored with that round's key and passed through roundFunction;
         // the reflective method receives state and this mixed value. Its Int result becomes the
         // new right half, and the previous right half becomes the left.
         while (round < 16) {
            state.left = state.left xor roundKeys[round]
            val mixed = CipherState.roundFunction(state.left)
            val result = try {
               val cache = ReflectionLoader.methodCache
               var method = cache[1314769320]
               if (method == null) {
                  val type = ReflectionLoader.loadClass(TextUtils.lastIndexOf("", '0') + 2106,
                     39 - View.resolveSize(0, 0),
                     (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()) as Class<*>
                  val zero: Byte = 0
                  val name = arrayOfNulls<Any>(1)
                  decodeName(zero.toShort(), zero, (zero + 1).toByte(), name)
                  method = type.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                     Any::class.java, Any::class.java)
                  cache[1314769320] = method
               }
               (method as Method).invoke(null, state, mixed, state, state) as Int
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
            state.left = state.right
            state.right = result
            round++
            val step = stepBase + 105
            stepIndex = step % 128
            val parity = step % 2
         }

         val left = state.left
         val right = state.right
         // After sixteen rounds the halves swap, with the new right whitened by roundKeys[16] and
         // the new left by roundKeys[17].
         val newRight = left xor roundKeys[16]
         state.right = newRight
         val newLeft = right xor roundKeys[17]
         state.left = newLeft
         block[0] = (newLeft ushr 16).toChar()
         block[1] = newLeft.toChar()
         block[2] = (newRight ushr 16).toChar()
         block[3] = newRight.toChar()
         CipherState.permuteKeys(roundKeys)
         // Output characters land at twice state.index; an index of 2 fills chars[4] through
         // chars[7].
         val offset = state.index
         chars[offset * 2] = block[0]
         chars[offset * 2 + 1] = block[1]
         chars[offset * 2 + 2] = block[2]
         chars[offset * 2 + 3] = block[3]

         // No shown line assigns state.index after the reset to 0, so this call, which receives
         // state, is the only step here that could move the loop toward its exit.
         try {
            val cache = ReflectionLoader.methodCache
            var method = cache[-686089221]
            if (method == null) {
               method = (ReflectionLoader.loadClass(Color.green(0) + 58, Color.rgb(0, 0, 0) + 16777262,
                  (12587 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()) as Class<*>)
                  .getMethod("", Any::class.java, Any::class.java)
               cache[-686089221] = method
            }
            (method as Method).invoke(null, state, state)
         } catch (e: Throwable) {
            throw e.cause ?: e
         }

         val step = stepBase + 13
         stepIndex = step % 128
         val parity = step % 2
      }
   }

   /**
    * An empty array here leaves both mapped key arrays empty and gives roundKeys a length of zero.
    */
   internal fun initKeys() {
      encryptedInts = intArrayOf()
   }

   /**
    * Returns a TexturePreviewSurface over the registered view when one is found; otherwise it
    * always ends by throwing.
    */
   fun lookupFilter(): PreviewSurface {
      val found = DependencyRegistry.find(AutoFitTextureView::class)
      if (found != null) {
         val view = found as AutoFitTextureView
         return TexturePreviewSurface(view)
      }

      val className: String? = AutoFitTextureView::class.qualifiedName
      val data = intArrayOf()
      val position = ExpandableListView.getPackedPositionForChild(0, 0)
      // The length is 27 adjusted by the sign of the packed position: 26 if positive, 27 if zero,
      // and 28 if negative.
      val length = 27 - (if (position < 0L) -1 else if (position == 0L) 0 else 1)
      val decoded = arrayOfNulls<Any>(1)
      decryptString(data, length, decoded)
      // A null qualifiedName still yields a message, because concatenating a nullable String
      // renders it as the text null.
      val message = className + (decoded[0] as String).intern()
      throw CaptureException(message)
   }

   /**
    * The hint counters change before and after the lookup but have no effect on the returned
    * surface.
    */
   override fun invoke(): PreviewSurface {
      val entry = hintBase + 17
      hintIndex = entry % 128
      val entryParity = entry % 2
      val surface = lookupFilter()
      val exit = hintBase + 33
      hintIndex = exit % 128
      val exitParity = exit % 2
      return surface
   }

   // Builds a string of (1 - first * 2) bytes by accumulating offsets from encryptedBytes.
   @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
   private fun decodeName(first: Short, second: Byte, third: Byte, out: Array<Any?>) {
      // Every call in this object passes first = 0, so length is 1; the loop writes one byte and
      // returns before reading encryptedBytes. value starts at 108 minus third, so a third of 1
      // gives 107.
      val length = 1 - first * 2
      var value = 108 - third
      var position = 3 - second * 2
      val source = encryptedBytes
      val bytes = ByteArray(length)
      var index: Int
      // When encryptedBytes is null, length is added to the starting value; the later source!!
      // dereference runs only when more than one byte is required.
      if (source == null) {
         value = length + value
         index = 0
      } else {
         index = 0
      }

      while (true) {
         position++
         val next = index + 1
         bytes[index] = value.toByte()
         if (next == length) {
            // The deprecated hibyte constructor sets each char's high byte to 0, which is why the
            // deprecation suppression is present.
            out[0] = java.lang.String(bytes, 0).toString()
            return
         }

         value += source!![position]
         index = next
      }
   }

   /**
    * Must run before anything calls decodeName; the init block invokes it first.
    */
   internal fun initData() {
      encryptedBytes = byteArrayOf()
      seed = 149
   }
}
