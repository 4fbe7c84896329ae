/*
 * Runs the controller's TryAgainSuspendLambda on the dispatcher that LivenessCaptureController
 * supplies, then finishes with Unit. invoke builds a fresh instance through create and starts it
 * with invokeSuspend, and the state field marks whether the withContext call has been issued, so a
 * resume after suspension only checks the result. Any other state throws an IllegalStateException
 * whose message comes from the companion's decrypt. decrypt rebuilds characters one at a time
 * through methods it loads at runtime and caches in DynamicLoader.methodCache, and buildName
 * produces the name of one of those methods.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.ResultChecker
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Arity 2 matches Function2: invoke receives the scope and then the continuation.
 */
internal class DisplayHintSuspendLambda(
    private val controller: LivenessCaptureController,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    companion object {
        // Byte table from which reflective method names are assembled
        private var nameBytes: ByteArray? = byteArrayOf()

        /**
         * XORed with a constant to get the key for StringCipher.decode, and also passed as the
         * third long argument to the per-character helper.
         */
        private val cipherKey = 7903401575759445603L

        // Decodes an encoded string; each character is resolved through reflectively loaded helpers
        private fun decrypt(encoded: String?, seed: Int, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val cipherState = StringCipher()
            val decoded = StringCipher.decode(cipherKey xor 0x6816e5e238159b44L, chars, seed)
            // The first four decoded characters act only as mixing keys, so both the loop and the
            // output string start at index 4.
            cipherState.index = 4
            while (true) {
                val position = cipherState.index
                if (position >= decoded.size) {
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val relative = position - 4
                cipherState.offset = relative
                // Each character is XORed with one of the four key characters, chosen by position
                // modulo 4.
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val relativeLong = relative.toLong()
                val key = cipherKey
                val cache = DynamicLoader.methodCache
                val charValue: Char
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = key
                    args[1] = relativeLong
                    args[0] = mixed
                    // The helper is resolved once under a fixed cache key, and every later
                    // character reuses it.
                    var method = cache[1615051288]
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            479 - View.MeasureSpec.getMode(0),
                            TextUtils.indexOf("", '0') + 54,
                            (23105 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                        ) as Class<*>
                        val marker: Byte = -1
                        val next = (marker + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(marker.toShort(), next.toInt(), next.toInt(), nameOut)
                        val name = nameOut[0] as String
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name, longType, longType, longType)
                        cache[1615051288] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the helper's exception in InvocationTargetException, so the
                    // cause is rethrown to surface the helper's own exception.
                    throw e.cause ?: e
                }
                // The result is written back in place, so the final String is built from the
                // replaced characters.
                decoded[position] = charValue
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cipherState
                    args[0] = cipherState
                    // Nothing else in the loop changes cipherState.index, so the loop only moves
                    // on and ends because this call advances it.
                    var method = cache[1760779253]
                    if (method == null) {
                        val first = ExpandableListView.getPackedPositionGroup(0L) + 152
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = (DynamicLoader.loadClass(
                            first,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 42,
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 59471).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1760779253] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Builds a byte string of length 1 - lengthFactor * 4. The first byte is value, and each
         * later byte adds the next entry of nameBytes to the previous one. With the call's
         * arguments -1, 0 and 0, length is 1, value is 106 and position is 3, so the loop stores
         * one byte and returns before nameBytes is read.
         */
        private fun buildName(seed: Short, lengthFactor: Int, valueFactor: Int, out: Array<Any?>) {
            val length = 1 - lengthFactor * 4
            var value = 106 - valueFactor * 4
            var position = seed + 4
            val source = nameBytes
            val result = ByteArray(length)
            var index = -1
            val last = length - 1
            if (source == null) {
                value = position + value
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one character with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // The bytes are running sums, so each entry in nameBytes is a difference from the
                // previous byte.
                position++
                value += source!![position]
            }
        }
    }

    /**
     * 0 means not started and 1 means resumed after withContext. Any other value is treated as an
     * invalid resume.
     */
    private var state = 0

    private fun createAndResume(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        // create ignores the scope, so the new instance is bound only to the same controller and
        // the given continuation.
        val lambda = create(scope, continuation) as DisplayHintSuspendLambda
        return lambda.invokeSuspend(kotlin.Result.success(Unit))
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DisplayHintSuspendLambda(controller, completion as Continuation<Any?>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val state = state
        if (state == 0) {
            ResultChecker.throwOnFailure(result.value)
            val dispatcher = LivenessCaptureController.getDispatcher(controller)
            val controller = this.controller
            val tryAgainSuspendLambda = TryAgainSuspendLambda(controller, null)
            // The state is set before the call, so if withContext suspends, the resume enters the
            // state-1 branch instead of dispatching again.
            this.state = 1
            // withContext is called in its continuation-passing form so this state machine resumes itself
            val withContextCall: suspend (CoroutineContext, suspend CoroutineScope.() -> Any?) -> Any? = ::withContext
            // A value other than COROUTINE_SUSPENDED means the block finished synchronously, and
            // control falls through to return Unit.
            if ((withContextCall as (CoroutineContext, Any?, Continuation<Any?>) -> Any?)(
                    dispatcher,
                    tryAgainSuspendLambda,
                    this
                ) === suspended
            ) {
                return suspended
            }
        } else if (state == 1) {
            // On resume, a failure from the dispatched TryAgainSuspendLambda is rethrown here.
            ResultChecker.throwOnFailure(result.value)
        } else {
            val out = arrayOfNulls<Any>(1)
            // Color.rgb(0, 0, 0) is opaque black, -16777216 as an int, so the seed passed is 1.
            decrypt("", Color.rgb(0, 0, 0) + 16777217, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The casts fail with ClassCastException if the caller passes anything other than a
        // CoroutineScope and a Continuation.
        return createAndResume(p1 as CoroutineScope, p2 as Continuation<Unit>)
    }
}
