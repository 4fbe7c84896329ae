/*
 * Runs a worker that drains tracked events forever: each one is serialized and then either
 * reported as too large or turned into UTF-8 bytes, Base64 encoded, passed through
 * NativeLibWrapper.dispatchDisplayHint, Base64 encoded again and uploaded under the event's
 * category. Message text and reflected method names are built at runtime by decodeString and
 * decodeName from tables set up in init. Looked-up Method objects are stored in
 * ReflectionCache.methods under fixed integer keys, so calls after the first reuse them. The seed
 * and parity pairs are shared counters stepped modulo 128, and the low bit of a seed plus a
 * constant picks branches.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.NativeLibWrapper
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

private object ScrollCaptureWorker : Lambda<Unit>(0), () -> Unit {
   /**
    * Filled by initNameTable and read by decodeName when building reflected method names longer
    * than one character.
    */
   private var nameTable: ByteArray? = null
   private var nameKey = 0
   private var charTable: CharArray? = null
   /**
    * decodeSeed and decodeParity are stepped by decodeString; runSeed and runParity are stepped by
    * invoke, init and the worker loop.
    */
   private var decodeParity = 0
   private var decodeSeed = 0
   private var runParity = 0
   private var runSeed = 0

   /**
    * Both tables are assigned here, so decodeName and decodeString find them set on first use.
    */
   init {
      initNameTable()
      decodeParity = 0
      decodeSeed = 1
      runParity = 0
      runSeed = 1
      initCharTable()
      // runSeed is 1 at this point, so step is 62, runParity becomes 62 and the branch below is
      // not taken.
      val step = runSeed + 61
      runParity = step % 128
      if (step % 2 != 0) {
         90 / 0
      }
   }

   override fun invoke() {
      // On the first call runSeed is 1, giving step 60, which is even.
      val step = runSeed + 59
      runParity = step % 128
      val odd = step % 2 != 0
      // processQueue loops with no normal exit, so control comes back here only when it throws.
      this.processQueue()
      if (odd) {
         93 / 0
      }
   }

   public final fun processQueue() {
      while (true) {
         // The take call and the cast sit outside runCatching, so an exception from either ends
         // the loop and propagates out of invoke.
         val event = EventTracker.performanceTracker.take() as TrackedEvent
         // Failures are swallowed so the worker keeps draining the queue
         runCatching {
            val serialized = PayloadSerializer.instance().serialize(event)
            // Oversized payloads are reported instead of uploaded
            if (serialized.length >= 8000) {
               // decodeString writes its result into the single slot of this array, which serves
               // as its out parameter.
               val decoded = arrayOfNulls<Any>(1)
               decodeString("", intArrayOf(), false, decoded)
               // The oversized event itself is not uploaded; a separate PAYLOAD_TOO_LARGE event is
               // tracked with immediate set.
               EventTracker.track(
                  TrackedEvent.Type.PAYLOAD_TOO_LARGE,
                  TrackedEvent.Details(message = (decoded[0] as String).intern()),
                  immediate = true
               )
               return@runCatching
            }

            val bytes = serialized.toByteArray(Charsets.UTF_8)
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into longer output.
            val encoded = Base64.encode(bytes, 0)
            // The byte array returned by the native call is Base64 encoded again and turned into a
            // UTF-8 string for the upload.
            val encrypted = Base64.encode(NativeLibWrapper.dispatchDisplayHint(encoded), 0)
            EventUploader.upload(event.category, String(encrypted, Charsets.UTF_8))
            runParity = (runSeed + 17) % 128
         }.onSuccess {
            // Runs for uploaded events and also for the oversized path, since return@runCatching
            // still counts as success; for example runSeed 1 gives runParity 18 and then runSeed
            // 51.
            runSeed = (runParity + 33) % 128
         }
      }
   }

   // Rebuilds a string from the char table: params hold offset, length, shift and rotation,
   // the flag bytes pick the per-char transformation and reverse flips the result.
   private fun decodeString(encoded: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
      var flags: ByteArray? = null
      // With a null input no flags are set and the per-character step below is skipped.
      if (encoded != null) {
         decodeSeed = (decodeParity + 107) % 128
         flags = encoded.toByteArray(Charsets.ISO_8859_1)
      }
      val cursor = DecodeCursor()
      val offset = params[0]
      val length = params[1]
      val shift = params[2]
      val rotation = params[3]
      // Each table character is mapped through a reflected static method taking an int; the mapped
      // copy is used only for this call, and charTable itself is left unchanged.
      var table = charTable
      if (table != null) {
         val mapped = CharArray(table.size)
         for (index in table.indices) {
            mapped[index] = try {
               var method = ReflectionCache.methods[-1987163650]
               if (method == null) {
                  val owner = ReflectionCache.resolveClass(
                     (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 517,
                     (52027 - Drawable.resolveOpacity(0, 0)).toChar(),
                     56 - View.MeasureSpec.getSize(0)
                  ) as Class<*>
                  val name = arrayOfNulls<Any>(1)
                  decodeName(0, 0, 0, name)
                  method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                  ReflectionCache.methods[-1987163650] = method
               }
               (method as Method).invoke(null, table[index].code) as Char
            } catch (e: Throwable) {
               // Unwraps the invocation wrapper, so callers see the reflected method's own
               // exception.
               throw e.cause ?: e
            }
         }
         table = mapped
      }

      var chars = CharArray(length)
      // offset plus length must lie within the table, otherwise arraycopy throws.
      System.arraycopy(table, offset, chars, 0, length)
      if (flags != null) {
         val decoded = CharArray(length)
         cursor.position = 0
         // Each output character is fed back as previous into the next call, starting from the
         // zero character.
         var previous = '\u0000'
         while (true) {
            val position = cursor.position
            if (position >= length) {
               chars = decoded
               break
            }
            val step = decodeSeed + 43
            decodeParity = step % 128
            // The step's parity picks which flag value selects the first method; with decodeSeed
            // 1, step is 44 and the first method is used when the flag is not 1.
            val useFirstMethod = if (step % 2 != 0) flags[position].toInt() != 0 else flags[position].toInt() != 1
            if (useFirstMethod) {
               val current = chars[position]
               decoded[position] = try {
                  var method = ReflectionCache.methods[655644158]
                  if (method == null) {
                     val classIndex = 481 - TextUtils.lastIndexOf("", '0')
                     val pointLength = PointF.length(0.0f, 0.0f)
                     val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                     val owner = ReflectionCache.resolveClass(
                        classIndex,
                        (5576 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 35
                     ) as Class<*>
                     val name = arrayOfNulls<Any>(1)
                     decodeName(1, 0, 0, name)
                     method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                     ReflectionCache.methods[655644158] = method
                  }
                  (method as Method).invoke(null, current.code, previous.code) as Char
               } catch (e: Throwable) {
                  throw e.cause ?: e
               }
            } else {
               val current = chars[position]
               decoded[position] = try {
                  var method = ReflectionCache.methods[231230279]
                  if (method == null) {
                     val owner = ReflectionCache.resolveClass(
                        TextUtils.lastIndexOf("", '0', 0) + 1,
                        (10907 - View.combineMeasuredStates(0, 0)).toChar(),
                        Color.red(0) + 32
                     ) as Class<*>
                     method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                     ReflectionCache.methods[231230279] = method
                  }
                  (method as Method).invoke(null, current.code, previous.code) as Char
               } catch (e: Throwable) {
                  throw e.cause ?: e
               }
            }
            // Nothing else in the loop advances cursor.position, so the loop relies on the
            // reflected call that follows to move the cursor forward.
            previous = decoded[cursor.position]
            try {
               var method = ReflectionCache.methods[1933805122]
               if (method == null) {
                  val classIndex = 2154 - View.MeasureSpec.getMode(0)
                  val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                  val owner = ReflectionCache.resolveClass(
                     classIndex,
                     (1 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar(),
                     View.MeasureSpec.getSize(0) + 40
                  ) as Class<*>
                  val name = arrayOfNulls<Any>(1)
                  decodeName(2, 0, 0, name)
                  method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                  ReflectionCache.methods[1933805122] = method
               }
               (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
         }
      }

      // Moves the first rotation characters to the end; length 5 with rotation 2 turns "abcde"
      // into "cdeab" (split 3). Rotation must not exceed length.
      if (rotation > 0) {
         val copy = CharArray(length)
         System.arraycopy(chars, 0, copy, 0, length)
         val split = length - rotation
         System.arraycopy(copy, 0, chars, split, rotation)
         System.arraycopy(copy, rotation, chars, 0, split)
      }

      if (reverse) {
         val step = decodeSeed + 73
         decodeParity = step % 128
         val reversed = CharArray(length)
         var position = if (step % 2 != 0) 1 else 0
         while (true) {
            cursor.position = position
            position = cursor.position
            if (position >= length) {
               break
            }
            val innerStep = decodeSeed + 33
            decodeParity = innerStep % 128
            if (innerStep % 2 != 0) {
               reversed[position] = chars[(length + position) / 1]
               position += 0
               continue
            }
            // Writes from the opposite end, so for length 3 "abc" becomes "cba".
            reversed[position] = chars[length - position - 1]
            position++
         }
         chars = reversed
      }

      if (shift > 0) {
         var position = 0
         while (true) {
            cursor.position = position
            position = cursor.position
            if (position >= length) {
               break
            }
            decodeParity = (decodeSeed + 115) % 128
            // Subtracts the shift from each code unit, so 'd' (100) with shift 3 becomes 'a' (97);
            // rotation, reversal and shift are applied in that order.
            chars[position] = (chars[position].code - params[2]).toChar()
            position++
         }
      }

      out[0] = String(chars)
   }

   // Builds a reflected method name from the name table
   private fun decodeName(seed: Byte, offsetKey: Short, lengthKey: Short, out: Array<Any?>) {
      // Every call in this object passes zero for both keys, so index starts at 3 and length is 1.
      var index = 3 - offsetKey * 2
      val length = 1 - lengthKey * 3
      val table = nameTable
      // seed 0, 1 or 2 gives a first byte of 114, 117 or 120.
      var value = seed * 3 + 114
      val name = ByteArray(length)
      var written = 0
      if (table == null) {
         value += index
      }
      // With length 1 the first byte is written and the method returns before the table is read;
      // longer names add the next table byte to the running value for each character.
      while (true) {
         index++
         val next = written + 1
         name[written] = value.toByte()
         if (next == length) {
            // ISO-8859-1 maps each byte to exactly one character.
            out[0] = String(name, Charsets.ISO_8859_1)
            return
         }
         value += table!![index]
         written = next
      }
   }

   /**
    * Called from init before the counters are set; it replaces nameTable and sets nameKey.
    */
   internal fun initNameTable() {
      nameTable = byteArrayOf()
      nameKey = 168
   }

   /**
    * Called at the end of init, after the counters are set; decodeString reads charTable as the
    * source of its characters.
    */
   internal fun initCharTable() {
      charTable = charArrayOf()
   }
}
