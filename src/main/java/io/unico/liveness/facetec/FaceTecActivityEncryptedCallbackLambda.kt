/*
 * A suspend lambda that takes an EncryptedCallbackInput, awaits activity.getEncryptedCallback on
 * it and returns the String that call produces. Control runs invoke → invokeTyped → create, which
 * builds a fresh instance holding the input in L$0, and then into invokeSuspend, whose label field
 * records where a suspended call resumes. The companion counters stateA and stateB are shared by
 * every instance and updated modulo 128 on each call, and their parity picks which branch runs.
 * The companion also holds decryptString, which assembles a string from a character table in
 * several steps, and decodeString, which builds short names from key bytes. Both string routines
 * reach helper methods by reflection and cache them in ReflectionCache.methodCache.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.liveness.facetec

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration

import io.unico.internal.ResultChecker

import io.unico.sdk.capture.EncryptionRequest as EncryptedCallbackInput
import io.unico.sdk.capture.IndexHolder
import io.unico.sdk.capture.ReflectionCache

import java.lang.reflect.Method

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * The arity 2 given to SuspendLambda matches Function2: the callback input and the continuation
 * that receives the String.
 */
internal class FaceTecActivityEncryptedCallbackLambda(private val activity: FaceTecActivity, continuation: Continuation<in FaceTecActivityEncryptedCallbackLambda>?) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * Holds the input stored by create until invokeSuspend reads it at label 0.
     */
    private var `L$0`: Any? = null
    /**
     * 0 means not started and 1 means waiting on getEncryptedCallback; any other value reaches the
     * IllegalStateException branch.
     */
    private var label: Int = 0

    /**
     * Builds a new instance through create and drives it at once with Result.success(Unit),
     * returning either the String or COROUTINE_SUSPENDED.
     */
    private fun invokeTyped(input: EncryptedCallbackInput, continuation: Continuation<in String>): Any? {
        // stateA / stateB only steer branches; odd sums take the normal path
        val entry = stateB + 119
        stateA = entry % 128
        val branch = if (entry % 2 != 0) 29 else 8
        // create is declared to return Continuation<Unit>, so the cast back is needed to call
        // invokeSuspend directly.
        val state = create(input, continuation) as FaceTecActivityEncryptedCallbackLambda
        val unit = Unit
        if (branch != 29) {
            val outcome = state.invokeSuspend(Result.success<Any?>(unit))
            val exit = stateA + 23
            stateB = exit % 128
            return outcome
        }
        // On branch 29 the state machine still runs once before the NullPointerException.
        state.invokeSuspend(Result.success<Any?>(unit))
        throw NullPointerException()
    }

    /**
     * Each call yields a new instance sharing this activity, so concurrent callbacks never share
     * L$0 or label. Traced from a fresh start, stateA is 120 here, entry is 231, stateB becomes
     * 103 and the odd sum returns the instance.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val faceTecActivityEncryptedCallbackLambda: FaceTecActivityEncryptedCallbackLambda = FaceTecActivityEncryptedCallbackLambda(this.activity, completion as Continuation<in FaceTecActivityEncryptedCallbackLambda>)
        faceTecActivityEncryptedCallbackLambda.`L$0` = value
        val entry = stateA + 111
        stateB = entry % 128
        if (entry % 2 != 0) {
            return faceTecActivityEncryptedCallbackLambda as Continuation<Unit>
        }
        throw NullPointerException()
    }

    /**
     * Traced from fresh counters: stateA goes to 16, then to 120 in invokeTyped, and stateB to 103
     * in create. invokeSuspend sets stateA to 96, and invokeTyped sets stateB to 119. Here exit is
     * 172, so the even branch returns the outcome.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val entry = stateB + 15
        stateA = entry % 128
        val outcome = invokeTyped(value as EncryptedCallbackInput, completion as Continuation<in String>)
        val exit = stateB + 53
        stateA = exit % 128
        if (exit % 2 != 0) {
            // Always throws ArithmeticException
            val quotient = 51 / 0
            return outcome
        }
        return outcome
    }

    /**
     * The first call runs label 0. If getEncryptedCallback suspends, the coroutine machinery later
     * calls this again with label 1 and the produced String inside result, which is then returned.
     * From the traced state, entry is 224, which is even and enters the state machine.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        var outcome: Any? = result.value
        val entry = stateB + 121
        stateA = entry % 128
        if (entry % 2 == 0) {
            val suspended: Any = COROUTINE_SUSPENDED
            when (this.label) {
                0 -> {
                    ResultChecker.throwOnFailure(outcome)
                    val callbackInput: EncryptedCallbackInput = this.`L$0` as EncryptedCallbackInput
                    val faceTecActivity = this.activity
                    // label must be 1 before the call starts, so that a resumption enters branch 1
                    // instead of calling getEncryptedCallback a second time.
                    this.label = 1
                    // startCoroutineUninterceptedOrReturn runs getEncryptedCallback with this
                    // object as its continuation and returns either the String directly or the
                    // suspension marker.
                    outcome = (faceTecActivity::getEncryptedCallback as suspend (EncryptedCallbackInput) -> String).startCoroutineUninterceptedOrReturn(callbackInput, this as Continuation<String>)
                    if (outcome === suspended) {
                        val exit = stateA + 63
                        stateB = exit % 128
                        return suspended
                    }
                }
                1 -> ResultChecker.throwOnFailure(outcome)
                else -> {
                    // The message comes from decryptString through its one-element output array.
                    val message = arrayOfNulls<Any>(1)
                    decryptString("", true, IntArray(0), message)
                    throw IllegalStateException((message[0] as String).intern())
                }
            }
            return outcome
        }
        COROUTINE_SUSPENDED
        throw NullPointerException()
    }

    companion object {

        /**
         * The source table that decryptString maps character by character; decryptString works on
         * a copy and never writes this array.
         */
        private var lookupTableChars: CharArray? = charArrayOf()

        /**
         * stateA and stateB stay in 0..127 because every update takes the sum modulo 128.
         */
        private var stateB: Int = 1

        private var stateA: Int = 0

        /**
         * The decoder's own pair of branch counters; with the initial seed of 0, decryptString's
         * first sum is 43, which is odd and lets it proceed.
         */
        private var decoderBranchSeed: Int = 0

        private var decoderBranchState: Int = 1

        private val keySeed: Int = 28

        /**
         * Read only by decodeString; a null value changes the starting byte there.
         */
        private var keyBytes: ByteArray? = ByteArray(0)

        /**
         * sortOrderKeyBytes holds, in order, the start index, length, character offset and
         * rotation. encryptedString gives one flag byte per position, choosing between two
         * reflective helpers. The steps run in order: map the table, slice it, combine chained
         * characters, rotate, optionally reverse, subtract the offset. The result goes to
         * retValue[0].
         */
        private fun decryptString(encryptedString: String?, sortOrderKeyIndex: Boolean, sortOrderKeyBytes: IntArray, retValue: Array<Any?>) {
            val entry = decoderBranchSeed + 43
            decoderBranchState = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // ISO_8859_1 turns each char in 0..255 into exactly one byte, so flag positions line
            // up with character positions.
            val encryptedBytes: ByteArray? = encryptedString?.toByteArray(charset = Charsets.ISO_8859_1)
            val indexHolder = IndexHolder()
            val index: Int = sortOrderKeyBytes[0]
            val length: Int = sortOrderKeyBytes[1]
            val charOffset: Int = sortOrderKeyBytes[2]
            val rotation: Int = sortOrderKeyBytes[3]

            // Decoded table stays local; the stored table is left untouched
            var decodedChars: CharArray? = lookupTableChars
            if (decodedChars != null) {
                val newDecodedChars = CharArray(decodedChars.size)

                for (x in decodedChars.indices) {
                    val code: Char = decodedChars[x]
                    val decoded: Char = try {
                        val methodCache = ReflectionCache.methodCache
                        // A method is resolved once under its fixed key and reused on later calls.
                        var method: Any? = methodCache[982032542]
                        if (method == null) {
                            val classId = 1213 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val resolved = ReflectionCache.resolveClass(
                                classId,
                                77 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 2, methodName)
                            method = resolved.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            methodCache[982032542] = method
                        }
                        (method as Method).invoke(null, code.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a helper's exception in InvocationTargetException;
                        // rethrowing the cause lets the caller see the original exception.
                        throw e.cause ?: e
                    }
                    newDecodedChars[x] = decoded
                    val step = decoderBranchSeed + 81
                    decoderBranchState = step % 128
                }

                decodedChars = newDecodedChars
            }

            val chars1: CharArray = CharArray(length)
            // Takes length characters starting at index; for example, index 4 and length 3 copy
            // table entries 4, 5 and 6.
            System.arraycopy(decodedChars, index, chars1, 0, length)

            // DECRYPT FINAL STRING
            var decrypted: CharArray = chars1
            if (encryptedBytes != null) {
                val branch = decoderBranchState + 105
                decoderBranchSeed = branch % 128
                val output = CharArray(length)
                // Every output character is computed from the current one and the previous output,
                // starting from NUL, so each position depends on all earlier ones.
                var previous = '\u0000'
                indexHolder.index = 0

                while (true) {
                    val position = indexHolder.index
                    if (position >= length) {
                        decrypted = output
                        break
                    }

                    val current: Char = chars1[position]
                    // A flag byte of exactly 1 selects the first helper; any other value selects
                    // the second.
                    if (encryptedBytes[position].toInt() == 1) {
                        output[position] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method: Any? = methodCache[-1736198367]
                            if (method == null) {
                                val classId = 2945 - MotionEvent.axisFromString("")
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val resolved = ReflectionCache.resolveClass(
                                    classId,
                                    38 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                    (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                decodeString(0, 0, 1, methodName)
                                method = resolved.getMethod(methodName[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                methodCache[-1736198367] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        output[position] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method: Any? = methodCache[214171600]
                            if (method == null) {
                                val classId = (android.os.Process.myTid() shr 22) + 58
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val resolved = ReflectionCache.resolveClass(
                                    classId,
                                    47 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                    (12588 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar()
                                ) as Class<*>
                                method = resolved.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                methodCache[214171600] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // This is read before the index advances, so it takes the character just
                    // written.
                    previous = output[indexHolder.index]

                    // Advances indexHolder.index
                    try {
                        // position changes only through this call, so the loop ends only when the
                        // helper moves the index to length or beyond.
                        val methodCache = ReflectionCache.methodCache
                        var method: Any? = methodCache[-1749183908]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val resolved = ReflectionCache.resolveClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2205,
                                (ViewConfiguration.getTouchSlop() shr 8) + 28,
                                (TextUtils.indexOf("", '0', 0) + 1).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, methodName)
                            method = resolved.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methodCache[-1749183908] = method
                        }
                        (method as Method).invoke(null, indexHolder, indexHolder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // SHIFT CHARACTERS
            if (rotation > 0) {
                val entryStep = decoderBranchSeed + 117
                decoderBranchState = entryStep % 128
                val copy = CharArray(length)
                System.arraycopy(decrypted, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, decrypted, split, rotation)
                System.arraycopy(copy, rotation, decrypted, 0, split)
                val exitStep = decoderBranchState + 97
                decoderBranchSeed = exitStep % 128
            }

            // REVERSE ORDER OF STRING
            if (sortOrderKeyIndex) {
                val reversed = CharArray(length)
                var position = 0

                while (true) {
                    indexHolder.index = position
                    position = indexHolder.index
                    if (position >= length) {
                        break
                    }

                    val step = decoderBranchSeed + 11
                    decoderBranchState = step % 128
                    reversed[position] = decrypted[length - position - 1]
                    position++
                }

                decrypted = reversed
            }

            // SUBTRACT CHARACTER OFFSET
            if (charOffset > 0) {
                var position = 0
                while (true) {
                    indexHolder.index = position
                    position = indexHolder.index
                    if (position >= length) {
                        break
                    }
                    // sortOrderKeyBytes[2] is the same value as charOffset; with an offset of 3,
                    // 'd' (100) becomes 'a' (97).
                    decrypted[position] = (decrypted[position].code - sortOrderKeyBytes[2]).toChar()
                    position++
                }
            }

            retValue[0] = String(decrypted)
        }

        /**
         * Produces 1 - c1 * 3 bytes. With c1 = 0, as every shown call passes, that is a single
         * byte: the loop returns on its first pass without reading keyBytes.
         */
        private fun decodeString(
            c1: Int,
            c2: Short,
            c3: Short,
            retValue: Array<Any?>
        ) {
            // indexChar1 is incremented before each read, so keyBytes is read starting at index 4
            // - 4 * c2.
            var indexChar1 = 3 - c2 * 4
            val iterChars = keyBytes
            var xor = c3 + 65
            val decodeBytes = ByteArray(1 - c1 * 3)
            val iterCount = decodeBytes.size - 1
            var indIter = 0

            // A null keyBytes switches the starting value to indexChar1 - xor.
            if (iterChars == null) {
                xor = indexChar1 - xor
            }

            while (true) {
                // toByte keeps only the low 8 bits of the running value.
                decodeBytes[indIter] = xor.toByte()
                if (indIter == iterCount) {
                    // Each byte becomes the char with the same low byte and a zero high byte
                    retValue[0] = String(decodeBytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next key byte.
                indexChar1++
                val keyByte = iterChars!![indexChar1]
                indIter++
                xor += -keyByte
            }
        }
    }
}
