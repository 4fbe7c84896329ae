/*
 * Authenticates a capture host and finishes its setup as a two-argument suspending block. invoke
 * casts its arguments and calls start, which builds a fresh instance with create and runs
 * invokeSuspend with a successful Unit result. invokeSuspend moves through labels 0 to 3: it
 * checks the host and the decrypted key, awaits authenticate, awaits saveHostKey, then starts the
 * session monitor, may save the token, launches a follow-up block and awaits completeSetup. The
 * saved fields carry locals across each suspension, and the companion holds shared counters and a
 * string decoder driven by a character grid and reflectively loaded helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Coroutine body that checks the configured host, authenticates with the decrypted host key,
 * stores the key and completes the setup, reporting failures to the controller's error listener.
 */
internal class HostSetupTask(
  private val invoke: AcessoBioConfig,
  private val controller: CaptureController,
  paramContinuation: Continuation<in HostSetupTask>?
) : SuspendLambda(2, paramContinuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
  /**
   * Chooses the resume point in invokeSuspend: 0 is a fresh start, 1 follows authenticate, 2
   * follows saveHostKey and 3 follows completeSetup; any other value ends in an
   * IllegalStateException.
   */
  private var label: Int = 0
  /**
   * Holds the CoroutineScope given to create; it is stored again before each suspension and read
   * back as currentScope on resume.
   */
  private var scope: Any? = null
  /**
   * These four hold locals across a suspension, and their meaning depends on the label: before
   * label 1 they hold key, host, controller and key; before label 2 they hold host, controller,
   * key and response; before label 3 they are all cleared to null.
   */
  private var firstSaved: Any? = null
  private var secondSaved: Any? = null
  private var thirdSaved: Any? = null
  private var fourthSaved: Any? = null

  /**
   * A new instance from create gives each call its own label and saved fields; driving it once
   * returns either COROUTINE_SUSPENDED or Unit. The counter updates around it keep stateA and
   * stateB in 0..127 through the modulo.
   */
  private fun start(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
    val first = stateA + 63
    stateB = first % 128
    val outcome = (create(scope, continuation) as HostSetupTask).invokeSuspend(kotlin.Result.success(Unit))
    val second = stateB + 119
    stateA = second % 128
    return outcome
  }

  /**
   * The copy shares the same config and controller but is bound to paramContinuation, and value
   * becomes its scope, which invokeSuspend later casts to CoroutineScope.
   */
  override fun create(`value`: Any?, paramContinuation: Continuation<*>): Continuation<Unit> {
    val task = HostSetupTask(invoke, controller, paramContinuation as Continuation<in HostSetupTask>)
    task.scope = `value`
    val step = stateB + 55
    stateA = step % 128
    return task as Continuation<Unit>
  }

  /**
   * p1 must be a CoroutineScope and p2 a Continuation, or the casts throw ClassCastException
   * before any work starts.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? {
    val first = stateB + 97
    stateA = first % 128
    val outcome = start(p1 as CoroutineScope, p2 as Continuation<in Unit>)
    val second = stateA + 125
    stateB = second % 128
    return outcome
  }

  // Hand-written state machine: the label tells which suspension point is being resumed.
  public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
    val suspended = COROUTINE_SUSPENDED
    val currentScope: CoroutineScope
    val hostAddress: String
    val hostKey: String
    val target: CaptureController
    val response: AuthResult
    when (label) {
      0, 1 -> {
        val savedKey: String
        val outcome: Any?
        if (label == 0) {
          // Rethrows at once if this block was started with a failed result.
          result.getOrThrow()
          currentScope = scope as CoroutineScope
          // A null key is not rejected here; the check at the null branch below handles it only
          // after the host has been validated.
          val decryptedKey = invoke.getDecryptedHostKey(CaptureController.getDecryptionKey(controller))
          hostAddress = CaptureController.resolveHost(controller, invoke.hostInfo)
          // An invalid host ends the block with Unit and reports nothing, unlike a missing key,
          // which reaches the error listener.
          if (!CaptureController.getHostValidator(controller).isValid(hostAddress)) {
            val step = stateB + 113
            stateA = step % 128
            return Unit
          }
          if (decryptedKey == null) {
            // Without a decrypted host key the setup cannot go on
            CaptureController.getErrorListener(controller).onError(CaptureError.InvalidHostKey)
            return Unit
          }
          val step = stateA + 27
          stateB = step % 128
          target = controller
          val repository = CaptureController.getAuthRepository(target)
          // Locals are stored before label becomes 1 because authenticate may resume this object
          // later, and the else branch then rebuilds them from these fields; the key is stored
          // twice so both savedKey and hostKey can be restored.
          scope = currentScope
          firstSaved = decryptedKey
          secondSaved = hostAddress
          thirdSaved = target
          fourthSaved = decryptedKey
          label = 1
          val value = repository.authenticate(decryptedKey, this)
          // Any value other than COROUTINE_SUSPENDED is an immediate result and takes the same
          // path as a resumed one.
          if (value === suspended) {
            val check = stateB + 15
            stateA = check % 128
            if (check % 2 == 0) {
              return suspended
            }
            throw NullPointerException()
          }
          outcome = value
          savedKey = decryptedKey
          hostKey = decryptedKey
        } else {
          // Resumed after authenticate: the locals come back from the saved fields, and getOrThrow
          // rethrows if authenticate failed with an exception.
          hostKey = fourthSaved as String
          target = thirdSaved as CaptureController
          hostAddress = secondSaved as String
          savedKey = firstSaved as String
          currentScope = scope as CoroutineScope
          outcome = result.getOrThrow()
        }
        response = outcome as AuthResult
        // On failure the error code goes through CaptureError.fromCode, and a null code falls back
        // to the code of CaptureError.Unknown, so a failure without a code is reported as Unknown;
        // nothing is stored and setup stops.
        if (response is AuthResult.Failure) {
          val listener = CaptureController.getErrorListener(target)
          val code = response.error().code()
          listener.onError(CaptureError.fromCode(code ?: CaptureError.Unknown.code()))
          return Unit
        }
        // The response is kept in fourthSaved so the token can still be read after saveHostKey
        // resumes.
        val store = CaptureController.getSessionStore(target)
        scope = currentScope
        firstSaved = hostAddress
        secondSaved = target
        thirdSaved = hostKey
        fourthSaved = response
        label = 2
        // If saveHostKey returns without suspending, control leaves the when directly and
        // continues at the session monitor start.
        if (store.saveHostKey(savedKey, this) === suspended) {
          val check = stateA + 1
          stateB = check % 128
          if (check % 2 == 0) {
            4 / 0
          }
          return suspended
        }
      }
      2 -> {
        // Resumed after saveHostKey: its result value is unused and only checked for failure by
        // getOrThrow.
        response = fourthSaved as AuthResult
        hostKey = thirdSaved as String
        target = secondSaved as CaptureController
        hostAddress = firstSaved as String
        currentScope = scope as CoroutineScope
        result.getOrThrow()
      }
      3 -> {
        // Nothing remains after completeSetup resumes except rethrowing its failure.
        result.getOrThrow()
        return Unit
      }
      else -> {
        // The length and shift for the message are computed at run time here and passed to
        // decryptString, whose output becomes the exception text.
        val millis = SystemClock.currentThreadTimeMillis()
        val length = (if (millis < -1L) -1 else if (millis == -1L) 0 else 1) + 46
        val shift = (94 - AndroidCharacter.getMirror('0').code).toByte()
        val out = arrayOfNulls<Any>(1)
        decryptString(length, shift, "", out)
        val message = (out[0] as String).intern()
        throw IllegalStateException(message)
      }
    }

    // Reached either straight after a non-suspending saveHostKey or after resuming at label 2.
    CaptureController.getSessionMonitor(target).start()
    // The token is saved only when STORE_TOKEN is enabled; the cast treats any response that
    // passed the Failure check as a Success.
    if (CaptureController.getSessionStore(target).isEnabled(FeatureFlag.STORE_TOKEN)) {
      val tokenStore = CaptureController.getTokenStore(target)
      tokenStore.save(((response as AuthResult.Success).data() as AuthResponse).token())
    }
    // The follow-up runs as its own coroutine in currentScope, so this block does not wait for it
    // before completing setup.
    currentScope.launch(block = HostSetupFollowUpTask(target, null) as suspend CoroutineScope.() -> Unit)
    scope = currentScope
    // The saved fields are cleared before the last suspension because nothing after completeSetup
    // reads them.
    firstSaved = null
    secondSaved = null
    thirdSaved = null
    fourthSaved = null
    label = 3
    // If completeSetup suspends, the block resumes at label 3; otherwise it finishes here with
    // Unit.
    if (CaptureController.completeSetup(target, hostAddress, hostKey, this) === suspended) {
      return suspended
    }
    return Unit
  }

  companion object {
    /**
     * Byte source for decodeBytes, set by initKeys together with keySalt.
     */
    private var keyBytes: ByteArray? = null

    private var keySalt: Int = 0

    /**
     * Counters stepped by decryptString, each kept in 0..127 by the modulo.
     */
    private var decodeTurn: Int = 0

    private var decodeStep: Int = 0

    /**
     * Counters stepped by the instance methods, each kept in 0..127 by the modulo.
     */
    private var stateA: Int = 0

    private var stateB: Int = 0

    /**
     * Grid of characters that decryptString maps and then indexes as rows of gridWidth-derived
     * width.
     */
    private var alphabet: CharArray? = null

    /**
     * Passed through the reflective mapping in decryptString to give the grid width.
     */
    private var gridWidth: Char = '\u0000'

    /**
     * Runs once when the class loads, so the counters begin at 0 and 1 before any task runs.
     */
    init {
      initKeys()
      decodeTurn = 0
      decodeStep = 1
      stateA = 0
      stateB = 1
      alphabet = charArrayOf()
      gridWidth = '\ub535'
    }

    fun initKeys() {
      keyBytes = byteArrayOf()
      keySalt = 195
    }

    // Decodes an obfuscated string of the given length into out[0].
    private fun decryptString(opcode: Int, iv: Byte, len: String?, out: Array<Any?>) {
      val data: CharArray?
      if (len != null) {
        data = len.toCharArray()
        val step = decodeTurn + 105
        decodeStep = step % 128
      } else {
        data = null
      }
      val state = DecodeState()
      var table = alphabet
      if (table != null) {
        val first = decodeTurn + 35
        decodeStep = first % 128
        val size = table.size
        val decoded = CharArray(size)
        for (index in 0 until size) {
          val symbol = table[index]
          val mapped = try {
            val args = arrayOf<Any?>(symbol.code)
            val cache = ReflectionCache.methods
            // The reflective Method is cached in ReflectionCache.methods under this integer id, so
            // the class is loaded and the method looked up only once.
            var method = cache[-1127445508]
            if (method == null) {
              val classArg = 3225 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
              val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
              method = (ReflectionCache.loadClass(
                classArg,
                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 35,
                (28787 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
              ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
              cache[-1127445508] = method
            }
            (method as Method).invoke(null, *args) as Char
          } catch (e: Throwable) {
            // Method.invoke wraps the helper's exceptions in InvocationTargetException; rethrowing
            // the cause surfaces the helper's own exception.
            throw e.cause ?: e
          }
          decoded[index] = mapped
        }
        val next = decodeStep + 11
        decodeTurn = next % 128
        table = decoded
      }
      val width = try {
        val args = arrayOf<Any?>(gridWidth.code)
        val cache = ReflectionCache.methods
        var method = cache[-1127445508]
        if (method == null) {
          method = (ReflectionCache.loadClass(
            MotionEvent.axisFromString("") + 3226,
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 36,
            (28787 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
          ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
          cache[-1127445508] = method
        }
        (method as Method).invoke(null, *args) as Char
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      val result = CharArray(opcode)
      val pairLimit: Int
      // With an odd length, the last character has no partner, so it is decoded alone by
      // subtracting iv and the pair loop stops one short; for example, opcode 7 gives pairLimit 6.
      if (opcode % 2 != 0) {
        val odd = decodeStep + 43
        decodeTurn = odd % 128
        pairLimit = opcode - 1
        result[pairLimit] = (data!![pairLimit].code - iv).toChar()
      } else {
        pairLimit = opcode
      }
      if (pairLimit > 1) {
        val begin = decodeTurn + 107
        decodeStep = begin % 128
        state.index = 0
        while (state.index < pairLimit) {
          var position = state.index
          val turn = decodeTurn
          val step = turn + 21
          decodeStep = step % 128
          val first = data!![position]
          state.firstChar = first
          val second = data[position + 1]
          state.secondChar = second
          // A pair of identical characters is not looked up in the grid but shifted by iv
          // directly.
          if (first == second) {
            val repeat = turn + 99
            decodeStep = repeat % 128
            if (repeat % 2 == 0) {
              result[position] = (first.code ushr iv.toInt()).toChar()
              result[position shl 0] = (second.code % iv).toChar()
            } else {
              result[position] = (first.code - iv).toChar()
              position++
              result[position] = (second.code - iv).toChar()
            }
          } else {
            // The located helper receives the shared DecodeState and fills its row and column
            // fields; its return value is compared with secondColumn to pick the case.
            val cache = ReflectionCache.methods
            val located = try {
              val args = arrayOf<Any?>(
                state, state, width.code, state, state, width.code, state,
                state, width.code, state, state, width.code, state
              )
              var method = cache[-1691492177]
              if (method == null) {
                val owner = ReflectionCache.loadClass(
                  1784 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                  46 - ExpandableListView.getPackedPositionGroup(0L),
                  (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                // decodeBytes supplies the helper's method name.
                decodeBytes(0, 0, 1, nameOut)
                val methodName = nameOut[0] as String
                val intType = Int::class.javaPrimitiveType
                method = owner.getMethod(
                  methodName, Any::class.java, Any::class.java, intType, Any::class.java,
                  Any::class.java, intType, Any::class.java, Any::class.java, intType,
                  Any::class.java, Any::class.java, intType, Any::class.java
                )
                cache[-1691492177] = method
              }
              (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            val secondColumn = state.secondColumn
            if (located == secondColumn) {
              val match = decodeTurn + 121
              decodeStep = match % 128
              val mapped = try {
                val args = arrayOf<Any?>(
                  state, state, width.code, width.code, state, state,
                  width.code, width.code, state, width.code, state
                )
                var method = cache[2137547764]
                if (method == null) {
                  val classArg = Drawable.resolveOpacity(0, 0) + 3070
                  val lengthArg = 29 - ExpandableListView.getPackedPositionType(0L)
                  val scrollFriction = ViewConfiguration.getScrollFriction()
                  val owner = ReflectionCache.loadClass(
                    classArg,
                    lengthArg,
                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 40839).toChar()
                  ) as Class<*>
                  val nameOut = arrayOfNulls<Any>(1)
                  decodeBytes(0, 0, 0, nameOut)
                  val methodName = nameOut[0] as String
                  val intType = Int::class.javaPrimitiveType
                  method = owner.getMethod(
                    methodName, Any::class.java, Any::class.java, intType, intType,
                    Any::class.java, Any::class.java, intType, intType, Any::class.java,
                    intType, Any::class.java
                  )
                  cache[2137547764] = method
                }
                (method as Method).invoke(null, *args) as Int
              } catch (e: Throwable) {
                throw e.cause ?: e
              }
              // Grid cells are addressed as row times width plus column, so row 2, column 3 in a
              // width-5 grid is index 13.
              val secondIndex = state.secondRow * width.code + state.secondColumn
              val target = state.index
              result[target] = table!![mapped]
              result[target + 1] = table[secondIndex]
            } else {
              val firstRow = state.firstRow
              val secondRow = state.secondRow
              if (firstRow == secondRow) {
                val same = decodeStep + 55
                decodeTurn = same % 128
                // Adding width before subtracting 1 keeps the modulo non-negative, so column 0
                // wraps to the last column: with width 5, (0 + 5 - 1) % 5 is 4.
                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                val shiftedFirst = state.firstColumn
                state.secondColumn = (secondColumn + width.code - 1) % width.code
                val shiftedSecond = state.secondColumn
                val target = state.index
                result[target] = table!![firstRow * width.code + shiftedFirst]
                result[target + 1] = table[secondRow * width.code + shiftedSecond]
              } else {
                // Each character takes the other one's column in its own row: with width 5,
                // positions (1,2) and (3,4) become indices 1*5+4 = 9 and 3*5+2 = 17.
                val secondIndex = secondRow * width.code + state.firstColumn
                val target = state.index
                result[target] = table!![firstRow * width.code + secondColumn]
                result[target + 1] = table[secondIndex]
              }
            }
          }
          // The index moves two at a time because each step writes two result characters.
          state.index += 2
        }
      }
      // The XOR also covers the odd trailing character written before the pair loop.
      for (index in 0 until opcode) {
        result[index] = (result[index].code xor 0x359a).toChar()
      }
      out[0] = String(result)
    }

    // Builds a short name from the key bytes into ctBytes[0].
    private fun decodeBytes(keyIdx: Short, saltXor: Int, ctLen: Short, ctBytes: Array<Any?>) {
      var ctOffset = 3 - saltXor * 2
      val outLength = 1 - keyIdx * 4
      var value = ctLen + 112
      val key = keyBytes
      val out = ByteArray(outLength)
      var pos: Int
      if (key == null) {
        pos = 0
        value = -outLength + value
      } else {
        pos = 0
      }
      while (true) {
        ctOffset++
        out[pos] = value.toByte()
        // With one output byte the loop returns after the first write and never reads key.
        if (++pos == outLength) {
          // This String constructor takes a high byte, here 0, so each output char equals its byte
          // value taken unsigned.
          ctBytes[0] = java.lang.String(out, 0).toString()
          return
        }
        value = -key!![ctOffset] + value
      }
    }
  }
}
