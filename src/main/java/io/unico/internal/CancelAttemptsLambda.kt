// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.internal

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.R
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope

/**
 * A suspend lambda bound to a LivenessController that, on its first resumption, checks the
 * controller for pending work and, if there is some, has the hint presenter show the
 * license-check-after-capture hint. invoke casts its arguments and hands off to runWith, which
 * builds a fresh instance through create and runs its body at once with a Unit result. The
 * companion counters are static, shared by every instance, and reduced modulo 128 on each write,
 * and several branches depend on their parity. decodeString produces a String from a ciphertext
 * and two keys through reflective helper methods that are cached after first lookup, and
 * decodeName builds one such method name from the nameKey table. Any resumption with a nonzero
 * label decodes a message and throws it as IllegalStateException.
 */
internal class CancelAttemptsLambda(private var attempts: LivenessController, continuation: Continuation<Any?>?) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    companion object {
        /**
         * Byte table that decodeName adds into its running value, one entry per output byte after
         * the first.
         */
        private var nameKey: ByteArray? = byteArrayOf()
        private val nameKeyOffset = 40

        /**
         * decodeString updates this counter pair, always reducing it modulo 128, so both stay
         * within 0..127.
         */
        private var evenCounter = 0
        private var oddCounter = 1

        private var stateFlagA = 0
        private var stateFlagB = 1

        /**
         * Each of these three constants is XORed with KEY_MASK and truncated to Int before it is
         * mixed into every output char of decodeString.
         */
        private var keyCharC = '\u95e7'
        private var keyLong = -4765389582770676366L
        private var keyIntD = 781933938

        // Same bits as 0xbdddef6c2e9b5d72
        private const val KEY_MASK = -0x42221093d164a28eL

        /**
         * Returns its result through out[0]. keyA must have at least four chars because it is
         * indexed by index % 4, and keyB must have at least three because keyB[2] is adjusted.
         * Each output char is keyA[keyIndex] after the mixing steps, XORed with the input char and
         * the three masked constants.
         */
        private fun decodeString(secondKey: String, offset: Int, input: String, firstKey: String, seed: Char, out: Array<Any?>) {
            val firstChars: CharArray
            val counter = evenCounter + 79
            oddCounter = counter % 128
            // The parity of evenCounter + 79 picks the branch, so evenCounter 0 gives 79, which is
            // odd and takes the else branch.
            if (counter % 2 == 0) {
                firstChars = firstKey.toCharArray()
                // Always throws ArithmeticException
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unreachable = 21 / 0
            } else {
                firstChars = firstKey.toCharArray()
            }
            val inputChars = input.toCharArray()
            val secondChars = secondKey.toCharArray()

            // DecodeState carries index and value between the reflective helpers, which receive it
            // as an Any argument.
            val state = DecodeState()

            val firstLength = firstChars.size
            val keyA = CharArray(firstLength)
            val secondLength = secondChars.size
            val keyB = CharArray(secondLength)
            // keyA and keyB are working copies that the loop rewrites, so later positions see keys
            // changed by earlier ones.
            System.arraycopy(firstChars, 0, keyA, 0, firstLength)
            System.arraycopy(secondChars, 0, keyB, 0, secondLength)

            keyA[0] = (keyA[0].code xor seed.code).toChar()
            keyB[2] = (keyB[2].code + offset).toChar()

            val length = inputChars.size

            val result = CharArray(length)

            state.index = 0

            while (state.index < length) {
                // The cache is keyed by fixed int IDs, and each helper is looked up with getMethod
                // on a miss and reused afterwards.
                val cache = MethodCache.methods

                val nextIndex: Int
                val keyIndex: Int
                try {
                    var indexMethod = cache[1492673220]
                    if (indexMethod == null) {
                        indexMethod = (MethodCache.loadClass(-16777184 - Color.rgb(0, 0, 0), (12030 - ExpandableListView.getPackedPositionType(0L)).toChar(), 34 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>).getMethod("", Any::class.java)
                        cache[1492673220] = indexMethod
                    }
                    // nextIndex is used below to index keyB, so it must be less than keyB's
                    // length.
                    nextIndex = (indexMethod as Method).invoke(null, state) as Int

                    var keyIndexMethod = cache[620730065]
                    if (keyIndexMethod == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val ownerClass = MethodCache.loadClass(elapsedCpuTime.sign + 1879, ExpandableListView.getPackedPositionType(0L).toChar(), (ViewConfiguration.getScrollBarSize() shr 8) + 37) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        // With first = 0 and second = 0, length is 1, so decodeName writes a
                        // single byte and returns before it reads nameKey.
                        decodeName(zero, zero, zero.toShort(), names)
                        keyIndexMethod = ownerClass.getMethod(names[0] as String, Any::class.java)
                        cache[620730065] = keyIndexMethod
                    }
                    keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the helper in
                    // InvocationTargetException, and rethrowing the cause surfaces the helper's
                    // own exception.
                    throw e.cause ?: e
                }

                val mixed = keyA[state.index % 4].code * 32718
                val keyChar = keyB[nextIndex]
                try {
                    var mixMethod = cache[-1136335441]
                    if (mixMethod == null) {
                        val ownerClass = MethodCache.loadClass(107 - View.combineMeasuredStates(0, 0), (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(), 54 - View.resolveSizeAndState(0, 0, 0)) as Class<*>
                        mixMethod = ownerClass.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1136335441] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, state, mixed, keyChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val mixedAtKey = keyA[keyIndex].code * 32718
                val keyCharAtIndex = keyB[nextIndex]
                val mixedChar: Char
                try {
                    var charMethod = cache[1781493585]
                    if (charMethod == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val ownerClass = MethodCache.loadClass(elapsedCpuTime.sign + 337, (29362 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(), 89 - AndroidCharacter.getMirror('0').code) as Class<*>
                        charMethod = ownerClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1781493585] = charMethod
                    }
                    mixedChar = (charMethod as Method).invoke(null, mixedAtKey, keyCharAtIndex.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // These writes must happen before current is read, because the output char uses
                // keyA[keyIndex] after it is replaced by state.value.
                keyB[keyIndex] = mixedChar
                keyA[keyIndex] = state.value
                val current = keyA[keyIndex]
                val position = state.index
                // Each (x xor KEY_MASK).toInt() keeps only the low 32 bits, and the last term is
                // further cut to its low 16 bits through toChar.
                result[position] = (current.code xor inputChars[position].code
                        xor (keyLong xor KEY_MASK).toInt()
                        xor (keyIntD.toLong() xor KEY_MASK).toInt()
                        xor (keyCharC.code.toLong() xor KEY_MASK).toInt().toChar().code).toChar()
                state.index = position + 1

                // The per-char counter update touches only oddCounter, and evenCounter changes
                // once after the loop.
                val loopCounter = evenCounter + 45
                oddCounter = loopCounter % 128
            }

            val put = String(result)
            val endCounter = oddCounter + 5
            evenCounter = endCounter % 128

            out[0] = put
        }

        /**
         * Produces a name of 1 - second * 4 chars, for example five chars when second is -1. The
         * first char is seed * 3 + 109, and each later char adds the next nameKey entry to the
         * running value. With first = 0, the first table read is at index 4, because tableIndex
         * starts at 3 and is incremented before each write.
         */
        private fun decodeName(first: Byte, second: Byte, seed: Short, out: Array<Any?>) {
            var value = seed * 3 + 109
            val table = nameKey
            var tableIndex = 3 - first * 4
            val length = 1 - second * 4
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                value = last + value
            }
            while (true) {
                tableIndex++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes the low eight bits of a char
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value += table!![tableIndex]
            }
        }
    }

    /**
     * The SuspendLambda state, where only 0 leads to the normal body in invokeSuspend.
     */
    private var label: Int = 0

    /**
     * When counter is even, the result of the body is returned. When it is odd, the body still
     * runs and then NullPointerException is thrown.
     */
    private fun runWith(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val counter = stateFlagB + 53
        stateFlagA = counter % 128
        val even = counter % 2 == 0
        val lambda = create(scope, continuation) as CancelAttemptsLambda
        if (even) {
            return lambda.invokeSuspend(Result.success(Unit))
        }
        lambda.invokeSuspend(Result.success(Unit))
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = CancelAttemptsLambda(attempts, completion as Continuation<Any?>)
        val counter = stateFlagB + 103
        stateFlagA = counter % 128
        if (counter % 2 == 0) {
            return lambda as Continuation<Unit>
        }
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val counter = stateFlagA + 71
        stateFlagB = counter % 128
        val even = counter % 2 == 0
        val result = runWith(scope as CoroutineScope, continuation as Continuation<Unit>)
        if (even) {
            // Always throws ArithmeticException
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unreachable = 36 / 0
        }
        return result
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        COROUTINE_SUSPENDED
        if (label == 0) {
            // A failed Result is rethrown before any work is done.
            result.getOrThrow()
            // The hint is only updated when pending() returns a non-null value.
            if (attempts.pending() != null) {
                val counter = stateFlagA + 7
                stateFlagB = counter % 128
                attempts.hintPresenter().updateHint(R.string.action_hint_license_check_after_capture)
                val afterCounter = stateFlagA + 61
                stateFlagB = afterCounter % 128
            }
            // The body never suspends, so the coroutine completes in this single step.
            return Unit
        }
        // Any other label is handled by decoding a message from platform-derived offset and seed
        // values and throwing it.
        val offset = 182672661 - ExpandableListView.getPackedPositionChild(0L)
        val seed = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeString("\u0000\u0000\u0000\u0000", offset, "", "", seed, out)
        throw IllegalStateException((out[0] as String).intern())
    }
}
