@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.ResultChecker
import io.unico.liveness.dorothy.presentation.DorothyActivity
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * A two-argument suspend lambda whose body shows the try-again screen for the controller it holds.
 * invoke passes the scope and continuation to runLambda, which builds a fresh instance through
 * create and runs invokeSuspend with a successful Unit result. Because every run uses a new
 * instance, label starts at 0 each time.
 */
internal class TryAgainSuspendLambda(
    private val group: LivenessCaptureController,
    continuation: Continuation<*>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * The resume state read by invokeSuspend. Only 0 leads to work; nothing in this class changes
     * it, so any other value reaches the error branch.
     */
    private var label = 0

    /**
     * Runs the lambda body on a new instance rather than this one, so the state in this object is
     * never advanced by running it.
     */
    private fun runLambda(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val step = stepCounterY + 103
        stepCounterX = step % 128
        val trapped = step % 2 != 0
        val value = (create(scope, continuation) as TryAgainSuspendLambda).invokeSuspend(kotlin.Result.success(Unit))
        if (trapped) {
            val trap = 72 / 0
        }
        val nextStep = stepCounterY + 1
        stepCounterX = nextStep % 128
        if (nextStep % 2 != 0) {
            val trap = 44 / 0
            return value
        }
        return value
    }

    /**
     * The first argument is ignored. The copy keeps the same controller and takes the given
     * completion as its continuation.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = TryAgainSuspendLambda(group, completion)
        val step = stepCounterX + 23
        stepCounterY = step % 128
        return lambda as Continuation<Unit>
    }

    /**
     * Casts the arguments to the scope and continuation that runLambda needs. A wrong argument
     * type fails here with ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = stepCounterY + 69
        stepCounterX = step % 128
        val value = runLambda(p1 as CoroutineScope, p2 as Continuation<Unit>)
        val nextStep = stepCounterY + 119
        stepCounterX = nextStep % 128
        if (nextStep % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * The body has no suspension point, so label 0 finishes in one pass and returns Unit directly
     * instead of a suspended marker.
     */
    public final override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        val step = stepCounterX + 3
        stepCounterY = step % 128
        COROUTINE_SUSPENDED
        val state = this.label
        if (state == 0) {
            // The incoming result is handed to ResultChecker before the controller is touched.
            ResultChecker.throwOnFailure(result)
            val activity: DorothyActivity = LivenessCaptureController.getActivity(this.group)
            val capture = this.group
            // The callback wraps the same controller that supplied the activity, so the screen and
            // its callback both refer to one controller.
            activity.showTryAgainScreen(GroupIdentityCallback(capture))
            val done = Unit
            val nextStep = stepCounterX + 33
            stepCounterY = nextStep % 128
            if (nextStep % 2 != 0) {
                return done
            }
            val trap = 47 / 0
            return done
        }
        // Any label other than 0 is not a resume point here. The message comes from decodeString
        // through a one-slot output array and is interned before it is thrown.
        val out = arrayOfNulls<Any>(1)
        decodeString("", true, intArrayOf(), out)
        throw IllegalStateException((out[0] as String).intern())
    }

    companion object {
        /**
         * The name table read by decodeName. initTables fills it together with nameSeed.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        /**
         * These step counters are shared by every instance. Every assignment stores a non-negative
         * sum modulo 128, so they always stay within 0 to 127.
         */
        private var stepCounterX = 0
        private var stepCounterY = 0
        /**
         * The source characters that decodeString maps and then slices from offset.
         */
        private var charTable: CharArray? = null

        /**
         * initTables runs after nameSeed is zeroed, so the seed it writes is the one kept. The
         * four counters are then reset to fixed starting values.
         */
        init {
            nameSeed = 0
            initTables()
            decodeCounterA = 0
            decodeCounterB = 1
            stepCounterX = 0
            stepCounterY = 1
            charTable = charArrayOf()
        }

        // Decodes an obfuscated string through reflectively resolved char transforms.
        private fun decodeString(encoded: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            var bytes: ByteArray? = null
            // A null input skips the per-character transform loop below and leaves only the table
            // slice, rotation, reversal and shift.
            if (encoded != null) {
                bytes = encoded.toByteArray(Charsets.ISO_8859_1)
                val step = decodeCounterB + 101
                decodeCounterA = step % 128
            }
            val cursor = DecodeCursor()
            // The params array must hold at least four entries: offset, length, shift and
            // rotation, in that order.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            // Every table character is mapped through a reflectively found static method that
            // takes one int. The method is looked up once, cached under a fixed key, and reused by
            // later calls.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    mapped[i] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[982032542]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 1213,
                                76 - (Process.myPid() shr 22),
                                (TextUtils.indexOf("", '0') + 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b.toInt(), b, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[982032542] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors thrown by the invoked method, so the cause is
                        // rethrown when there is one, and the original throwable otherwise.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Only the slice from offset to offset plus length of the mapped table is used from
            // here on.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        chars = decoded
                        break
                    }
                    val step = decodeCounterB + 97
                    var counter = step % 128
                    decodeCounterA = counter
                    // This choice decides which of two reflective two-argument transforms handles
                    // the byte. On odd steps a zero byte is flagged; on even steps a byte equal to
                    // 1 is.
                    val flagged = if (step % 2 != 0) bytes[index].toInt() == 0 else bytes[index].toInt() == 1
                    if (flagged) {
                        counter += 99
                        decodeCounterB = counter % 128
                        val current = chars[index]
                        // Each transform receives the current character and the previously decoded
                        // one, so every output character depends on the one before it.
                        decoded[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1736198367]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    2946 - Color.red(0),
                                    86 - AndroidCharacter.getMirror('0').code,
                                    Color.blue(0).toChar()
                                ) as Class<*>
                                // The method name comes from decodeName, with arguments taken from
                                // the low bit of nameSeed.
                                val b = (nameSeed and 1).toByte()
                                val b1 = (b - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toInt(), b1, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1736198367] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[index]
                        decoded[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[214171600]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    58 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 46,
                                    (12587 - Color.blue(0)).toChar()
                                ) as Class<*>
                                method = type.getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[214171600] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val nextStep = decodeCounterB + 109
                        decodeCounterA = nextStep % 128
                    }
                    // The character just written becomes the previous input for the next position.
                    previous = decoded[cursor.index]
                    // No other step in this loop changes cursor.index. The loop therefore ends
                    // only if this reflective call, given the cursor twice, advances it to length.
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1749183908]
                        if (method == null) {
                            val classId = 2205 - Color.red(0)
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                classId,
                                28 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                (ViewConfiguration.getTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val b = (nameSeed and 0xa).toByte()
                            val b1 = (b - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1.toInt(), b1, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // This rotates left by the rotation value. For example, length 5 and rotation 2 give
            // split 3, so "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Each output position takes the character mirrored from the end of the array. For
            // example, length 3 maps index 0 from index 2 and index 2 from index 0.
            if (reverse) {
                val step = decodeCounterA + 105
                decodeCounterB = step % 128
                val reversed: CharArray
                if (step % 2 != 0) {
                    reversed = CharArray(length)
                    cursor.index = 0
                } else {
                    reversed = CharArray(length)
                    cursor.index = 1
                }
                // The loop starts at the index chosen by the parity of step above and stops at
                // length.
                while (true) {
                    var index = cursor.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                    cursor.index = index
                }
                chars = reversed
            }
            if (shift > 0) {
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    if (index >= length) {
                        break
                    }
                    // Every character's code is lowered by the shift value. For example, 'd' (100)
                    // with shift 3 becomes 'a' (97).
                    chars[index] = (chars[index].code - params[2]).toChar()
                    index++
                }
            }
            // The result is handed back through the first slot of the caller's array rather than
            // as a return value.
            out[0] = String(chars)
        }

        /**
         * The name is built byte by byte from nameBytes. The first byte is 67 minus seed, and each
         * later byte is the previous byte minus the next table entry. Reading starts at index
         * offset times 2 plus 4.
         */
        private fun decodeName(seed: Int, offset: Int, count: Byte, out: Array<Any?>) {
            val table = nameBytes
            // A count of 2 gives 7 bytes. A count of 0 gives a single byte and returns without
            // reading the table.
            val length = count * 3 + 1
            var position = offset * 2 + 4
            var value = 67 - seed
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            if (table == null) {
                value = -value + position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // The bytes are read as ISO-8859-1, so each byte becomes exactly one
                    // character.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val next = table!![position]
                position++
                value = -next + value
            }
        }

        /**
         * JvmStatic exposes this as a static method as well as a companion member. It sets the
         * table and seed that decodeName depends on.
         */
        @JvmStatic
        fun initTables() {
            nameBytes = byteArrayOf()
            nameSeed = 71
        }
    }
}
