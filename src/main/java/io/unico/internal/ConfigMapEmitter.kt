/*
 * A suspend lambda of two parameters takes a map, gets a MutableSharedFlow from its owner through
 * ActionProcessor.dispatch and emits the map into it, using a label-driven state machine so the
 * emit can suspend and later resume. invoke casts its arguments and hands them to emitMap, which
 * builds a fresh instance through create and runs invokeSuspend on it from label 0. The lambda's
 * methods advance the shared callSeed and callStep counters modulo 128, and the parity of each sum
 * picks which branch runs. The companion's decryptString builds strings from charTable through
 * reflectively loaded per-character methods, then optionally rotates, reverses and shifts them,
 * while decodeMethodName produces those methods' names from nameBytes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Suspend lambda that emits a received config map into the owner's shared flow.
 */
internal class ConfigMapEmitter(
    private val owner: ActionProcessor,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * State of the coroutine: 0 before the emit starts, 1 once emit has been called; invokeSuspend
     * treats any other value as an error.
     */
    private var label = 0
    /**
     * Map handed to create and read only in the label-0 step of invokeSuspend.
     */
    private var mapInput: Any? = null

    /**
     * Starts a new run by creating a copy and driving it with a successful Unit result. For
     * example, with callSeed 1 the entry is 126, which is even, so branch becomes 58; exit is then
     * 126 + 29 = 155, which is odd, so the outcome of invokeSuspend (Unit or COROUTINE_SUSPENDED)
     * is returned.
     */
    private fun emitMap(map: Map<String, MetricReading>, continuation: Continuation<Unit>): Any? {
        val entry = callSeed + 125
        callStep = entry % 128
        val branch = if (entry % 2 != 0) 44 else 58
        // A fresh instance keeps this object's label and mapInput untouched, so each call runs its
        // own state machine.
        val lambda = create(map, continuation) as ConfigMapEmitter
        if (branch == 58) {
            val outcome = lambda.invokeSuspend(Result.success(Unit))
            val exit = callStep + 29
            callSeed = exit % 128
            if (exit % 2 != 0) {
                return outcome
            }
            throw NullPointerException()
        }
        lambda.invokeSuspend(Result.success(Unit))
        throw NullPointerException()
    }

    /**
     * Copies owner into the new lambda, makes completion its continuation and stores the incoming
     * value as mapInput for the later emit.
     */
    override fun create(
        value: Any?,
        completion: Continuation<*>
    ): Continuation<Unit> {
        val creation = ConfigMapEmitter(owner, completion as Continuation<Any?>)
        creation.mapInput = value
        val step = callSeed + 45
        callStep = step % 128
        if (step % 2 != 0) {
            val quotient = 28 / 0
            return creation as Continuation<Unit>
        }
        return creation as Continuation<Unit>
    }

    /**
     * Function2 entry point; p1 must be a Map and p2 a Continuation, or the casts throw
     * ClassCastException before anything is emitted.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val entry = callSeed + 87
        callStep = entry % 128
        val outcome = emitMap(p1 as Map<String, MetricReading>, p2 as Continuation<Unit>)
        val exit = callSeed + 15
        callStep = exit % 128
        return outcome
    }

    /**
     * On first entry (label 0) it checks the result, fetches the flow, sets label 1 and calls
     * emit. If emit suspends, COROUTINE_SUSPENDED is returned and the flow later resumes this
     * continuation, which re-enters here with label 1.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val entry = callSeed + 37
        callStep = entry % 128
        val coroutineSuspended = COROUTINE_SUSPENDED
        val state = label
        if (state != 0) {
            // Any label besides 0 and 1 means the lambda was resumed in a state it never set, so
            // an IllegalStateException is raised.
            if (state != 1) {
                val params = IntArray(0)
                val output = arrayOfNulls<Any>(1)
                decryptString("", params, false, output)
                val message = (output[0] as String).intern()
                throw IllegalStateException(message)
            }
            // Resumed after emit suspended; a failure carried in result is rethrown here instead
            // of being ignored.
            ResultChecker.throwOnFailure(result.value)
        } else {
            ResultChecker.throwOnFailure(result.value)
            val mp = mapInput as Map<*, *>
            // The owner is passed in an array along with fixed integers, and the returned object
            // is treated as the owner's shared flow.
            val flow = ActionProcessor.dispatch(
                arrayOf<Any?>(owner), -764830956,
                764830957, System.currentTimeMillis().toInt()
            ) as MutableSharedFlow<Any?>
            // The label must change before emit is called, so that a resume after suspension takes
            // the state-1 path instead of emitting the map a second time.
            label = 1
            // Calls the suspending emit with this lambda as its continuation
            val emitter = flow::emit as Function2<Any?, Continuation<Unit>, Any?>
            if (emitter.invoke(mp, this as Continuation<Unit>) === coroutineSuspended) {
                return coroutineSuspended
            }
        }
        // Emit has finished, either directly or after resuming; the counter is advanced and, on
        // the even branch, Unit becomes the lambda's result.
        val exit = callSeed + 81
        callStep = exit % 128
        if (exit % 2 == 0) {
            return Unit
        }
        throw NullPointerException()
    }

    companion object {

        /**
         * Bytes whose running sums decodeMethodName turns into method names; its first entry also
         * serves as the start argument in decryptString.
         */
        private var nameBytes: ByteArray? = ByteArray(0)
        private var keyOffset: Int = 129
        private var decodeStep: Int = 0
        private var decodeSeed: Int = 1
        /**
         * Counters shared by every instance; each step stores a sum modulo 128, so they stay
         * within 0 to 127.
         */
        private var callStep: Int = 0
        private var callSeed: Int = 1
        /**
         * Source characters that decryptString maps and then slices.
         */
        private var charTable: CharArray? = CharArray(0)

        /**
         * Rebuilds an obfuscated string from the char table using reflective char transforms,
         * an optional rotation, reversal and shift.
         */
        private fun decryptString(encoded: String?, params: IntArray, reverse: Boolean, output: Array<Any?>) {
            // ISO-8859-1 yields one byte per character, so bytes[i] lines up with chars[i]; a byte
            // equal to 1 selects the first two-argument transform, and any other value selects the
            // second.
            val bytes = encoded?.toByteArray(charset("ISO-8859-1"))
            val cursor = Cursor()
            // params needs at least four entries: the slice offset, the slice length, the shift
            // amount and the rotation count.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // The whole table goes through the one-argument method before slicing; the result
            // stays in a local, so charTable itself is not changed.
            var table = charTable
            if (table != null) {
                val step = decodeStep + 121
                decodeSeed = step % 128
                val tableSize = table.size
                val decoded = CharArray(tableSize)
                for (index in 0 until tableSize) {
                    val ch = table[index]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(ch.code)
                        val cache = MethodRegistry.cache
                        // Looked-up Methods are kept in MethodRegistry.cache under a fixed key, so
                        // the class load and getMethod happen only on the first use.
                        var method = cache[-1987163650]
                        if (method == null) {
                            val cls = MethodRegistry.loadClass(
                                TextUtils.getTrimmedLength("") + 517,
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 52027).toChar(),
                                55 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, nameBytes!![0].toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1987163650] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException from Method.invoke so that callers
                        // see the exception the target method threw.
                        throw e.cause ?: e
                    }
                    decoded[index] = charValue
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies table[offset until offset + length]; arraycopy throws if that range runs past
            // the table.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val mixed = CharArray(length)
                cursor.value = 0
                // previous starts as the zero character and then holds each output character, so
                // every character is transformed together with the one decoded before it.
                var previous = '\u0000'
                while (true) {
                    val position = cursor.value
                    if (position >= length) {
                        chars = mixed
                        break
                    }
                    if (bytes[position].toInt() == 1) {
                        val current = chars[position]
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = MethodRegistry.cache
                            var method = cache[231230279]
                            if (method == null) {
                                val cls = MethodRegistry.loadClass(
                                    ExpandableListView.getPackedPositionGroup(0L),
                                    (10907 - Color.argb(0, 0, 0, 0)).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 32
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[231230279] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[position] = charValue
                    } else {
                        val current = chars[position]
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = MethodRegistry.cache
                            var method = cache[655644158]
                            if (method == null) {
                                val cls = MethodRegistry.loadClass(
                                    482 - View.MeasureSpec.getMode(0),
                                    (KeyEvent.getDeadChar(0, 0) + 5576).toChar(),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 35
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 1, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[655644158] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[position] = charValue
                    }
                    previous = mixed[cursor.value]
                    try {
                        // The cursor is passed as both arguments of a reflective call; the loop
                        // ends only once that call has moved cursor.value to length or beyond.
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = MethodRegistry.cache
                        var method = cache[1933805122]
                        if (method == null) {
                            val first = 2153 - TextUtils.lastIndexOf("", '0')
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = MethodRegistry.loadClass(
                                first,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                                39 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1933805122] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
            // "cdeab", since copy[0..1] moves to positions 3..4 and copy[2..4] moves to 0..2.
            // rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // On the path that starts at index 0 and steps by one, each slot takes its mirror,
            // chars[length - position - 1]; with length 3, "abc" becomes "cba".
            if (reverse) {
                val step = decodeSeed + 11
                var next = step % 128
                decodeStep = next
                val parity = if (step % 2 != 0) 0 else 1
                var start = 1
                val reversed: CharArray
                if (parity != 1) {
                    reversed = CharArray(length)
                } else {
                    reversed = CharArray(length)
                    start = 0
                }
                cursor.value = start
                next += 103
                decodeSeed = next % 128
                while (true) {
                    var position = cursor.value
                    if (position >= length) {
                        break
                    }
                    val branch = decodeSeed + 97
                    decodeStep = branch % 128
                    if (branch % 2 != 0) {
                        reversed[position] = chars[(length - position) shr 1]
                        position %= 1
                    } else {
                        reversed[position] = chars[length - position - 1]
                        position++
                    }
                    cursor.value = position
                }
                chars = reversed
            }
            // On the odd branch, each character code is lowered by params[2]; for example 'd'
            // (100) with shift 3 becomes 'a' (97). toChar wraps modulo 65536, so codes below the
            // shift wrap to high values.
            if (shift > 0) {
                val step = decodeSeed + 103
                decodeStep = step % 128
                var position = 0
                while (true) {
                    cursor.value = position
                    position = cursor.value
                    if (position >= length) {
                        break
                    }
                    val branch = decodeStep + 55
                    decodeSeed = branch % 128
                    if (branch % 2 == 0) {
                        chars[position] = (chars[position].code * params[2]).toChar()
                        position = position ushr 0
                        continue
                    }
                    chars[position] = (chars[position].code - params[2]).toChar()
                    position++
                }
            }
            // The string goes back through output[0] rather than as a return value; callers read
            // that slot and cast it.
            val decoded = String(chars)
            val step = decodeSeed + 99
            decodeStep = step % 128
            output[0] = decoded
        }

        /**
         * Builds a reflective method name from running sums over the name bytes.
         */
        private fun decodeMethodName(seed: Int, halfLength: Short, start: Int, output: Array<Any?>) {
            val bytes = nameBytes
            var value = 120 - start * 3
            var index = 3 - seed * 3
            val size = halfLength * 2 + 1
            val buffer = ByteArray(size)
            var position = 0
            if (bytes == null) {
                // When nameBytes is null, the first byte comes from size + index rather than from
                // start.
                value = size + index
            }
            while (true) {
                index++
                val next = position + 1
                buffer[position] = value.toByte()
                if (next == size) {
                    // With hibyte 0, this deprecated String constructor maps each byte b to the
                    // char (b and 0xFF), so negative bytes become codes 128 to 255.
                    output[0] = java.lang.String(buffer, 0).toString()
                    return
                }
                value += bytes!![index]
                position = next
            }
        }
    }
}
