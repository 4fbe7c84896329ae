package io.unico.liveness.sdk.network

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.internal.FeistelHalvesState
import io.unico.internal.SdkLogger
import io.unico.internal.NetworkMethodCache
import io.unico.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * A Kotlin lambda object of one argument and Unit result, so it can be passed wherever an
 * (OzException) -> Unit callback is expected. INSTANCE is the shared instance.
 */
internal class ErrorLoggingCallback internal constructor() : Lambda<Unit>(1), Function1<OzException, Unit> {
    override fun invoke(exception: OzException) {
        // Control-flow counter; the odd branch throws
        val round = flowState + 47
        flowCheck = round % 128
        val branch = if (round % 2 != 0) 9 else 20
        // onError runs before the branch is checked, so the error is logged on either path.
        onError(exception)
        if (branch != 9) {
            return
        }
        throw NullPointerException()
    }

    fun onError(exception: OzException) {
        // decode writes its result into slot 0 of this one-element array rather than returning it.
        val out = arrayOfNulls<Any>(1)
        decode(intArrayOf(), 45 - View.MeasureSpec.getMode(0), out)
        // intern returns the pooled copy of the prefix. A null exception message is appended as
        // the text null.
        SdkLogger.logError((out[0] as String).intern() + exception.message)
        // onError feeds flowState from flowCheck, while invoke feeds flowCheck from flowState, so
        // each call moves the counter the other reads next.
        val round = flowCheck + 35
        flowState = round % 128
        if (round % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * These counters are shared by every call and kept between calls. They start at 0 or 1 and
         * only have positive steps added, so each update leaves them in 0..127.
         */
        private var cipherState = 0
        private var cipherCheck = 1
        private var flowState = 1
        /**
         * Set by initKeyTable. decode skips its key passes when this is null, but still needs it
         * non-null at keys!!.
         */
        private var keyTable: IntArray? = null
        private var flowCheck = 0

        /**
         * Created in the companion's init after initKeyTable, so keyTable is set before the
         * instance can reach decode.
         */
        @JvmField
        val INSTANCE: ErrorLoggingCallback

        init {
            initKeyTable()
            INSTANCE = ErrorLoggingCallback()
            val round = flowState + 29
            flowCheck = round % 128
            if (round % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * decode reads keyTable on every call, so replacing it here changes the subkeys of every
         * later decode.
         */
        internal fun initKeyTable() {
            keyTable = intArrayOf()
        }

        // Block-decrypts the packed string data; the round keys and the round function
        // are resolved reflectively and cached in NetworkMethodCache.methodCache
        private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
            // tracker carries the block index and the two 32-bit halves. It is passed itself to
            // the reflective helpers.
            val tracker = FeistelHalvesState()
            // block holds one 64-bit block as four 16-bit chars. chars gets two chars per input
            // int.
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // First pass: each keyTable entry goes through the cached Int-to-Int method. Below,
            // only the result's size is used, and it equals keyTable's length.
            var keys = keyTable
            if (keys != null) {
                val size = keys.size
                val decoded = IntArray(size)
                for (index in 0 until size) {
                    val round = cipherCheck + 45
                    cipherState = round % 128
                    val value = keys[index]
                    decoded[index] = try {
                        // A fixed cache key means the reflective lookup happens once; later
                        // entries and later decodes reuse the cached Method.
                        var method = NetworkMethodCache.methodCache[-1489075421]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = (NetworkMethodCache.loadClass(
                                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 266,
                                (4923 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                (android.os.Process.myPid() shr 22) + 37
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            NetworkMethodCache.methodCache[-1489075421] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps a helper's exception in InvocationTargetException.
                        // Rethrowing the cause surfaces the helper's own exception; other failures
                        // are rethrown as they are.
                        throw e.cause ?: e
                    }
                }
                keys = decoded
            }
            val size = keys!!.size
            val subkeys = IntArray(size)
            // Second pass over keyTable through the same cached method. Its output, copy, becomes
            // the subkeys.
            var source = keyTable
            if (source != null) {
                val round = cipherState + 59
                cipherCheck = round % 128
                val count = source.size
                val copy = IntArray(count)
                var position = if (round % 2 == 0) 1 else 0
                while (position < count) {
                    val step = cipherCheck + 115
                    cipherState = step % 128
                    if (step % 2 == 0) {
                        val value = source[position]
                        copy[position] = try {
                            var method = NetworkMethodCache.methodCache[-1489075421]
                            if (method == null) {
                                method = (NetworkMethodCache.loadClass(
                                    266 - TextUtils.indexOf("", '0', 0, 0),
                                    (TextUtils.indexOf("", "", 0, 0) + 4923).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 37
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                NetworkMethodCache.methodCache[-1489075421] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        position++
                    } else {
                        val value = source[position]
                        copy[position] = try {
                            var method = NetworkMethodCache.methodCache[-1489075421]
                            if (method == null) {
                                val base = 266 - TextUtils.indexOf("", '0', 0, 0)
                                val uptime = SystemClock.uptimeMillis()
                                method = (NetworkMethodCache.loadClass(
                                    base,
                                    ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 4922).toChar(),
                                    MotionEvent.axisFromString("") + 38
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                NetworkMethodCache.methodCache[-1489075421] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        position %= 1
                    }
                    val next = cipherCheck + 111
                    cipherState = next % 128
                }
                source = copy
            }
            // subkeys takes the first size entries of the converted table. The rounds read
            // subkeys[0] through subkeys[17], so a non-empty data needs at least 18 entries.
            System.arraycopy(source, 0, subkeys, 0, size)
            tracker.index = 0
            // The loop never advances tracker.index itself. It ends only once a helper given
            // tracker moves the index to data.size or beyond.
            while (true) {
                val offset = tracker.index
                if (offset >= data.size) {
                    break
                }
                // Each block uses two ints, split into high and low 16 bits. For example,
                // data[offset] = 0x00410042 gives block[0] = 0x41, block[1] = 0x42 and left =
                // 0x00410042. An odd data size makes data[offset + 1] run past the end.
                block[0] = (data[offset] shr 16).toChar()
                block[1] = data[offset].toChar()
                block[2] = (data[offset + 1] shr 16).toChar()
                block[3] = data[offset + 1].toChar()
                tracker.left = (block[0].code shl 16) + block[1].code
                tracker.right = (block[2].code shl 16) + block[3].code
                FeistelHalvesState.prepareKeys(subkeys)
                // Sixteen rounds. left is mixed with the round's subkey, mixHalf and the cached
                // round method give the new right half, and the old right half becomes left.
                for (round in 0 until 16) {
                    tracker.left = tracker.left xor subkeys[round]
                    val mixed = FeistelHalvesState.mixHalf(tracker.left)
                    val result = try {
                        var method = NetworkMethodCache.methodCache[-1456527497]
                        if (method == null) {
                            val base = Color.argb(0, 0, 0, 0) + 230
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = (NetworkMethodCache.loadClass(
                                base,
                                ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
                                37 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            NetworkMethodCache.methodCache[-1456527497] = method
                        }
                        (method as Method).invoke(null, tracker, mixed, tracker, tracker) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    tracker.left = tracker.right
                    tracker.right = result
                }
                // After the rounds the halves are swapped back and mixed once more: new right =
                // old left xor subkeys[16], new left = old right xor subkeys[17].
                val left = tracker.left
                val right = tracker.right
                val newRight = left xor subkeys[16]
                tracker.right = newRight
                val newLeft = right xor subkeys[17]
                tracker.left = newLeft
                // ushr keeps the high half unsigned, and toChar keeps the low 16 bits of each
                // value.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                FeistelHalvesState.prepareKeys(subkeys)
                val position = tracker.index
                // position counts ints and each int yields two chars, so a block read from ints
                // position and position + 1 lands at chars[position * 2] through chars[position *
                // 2 + 3].
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                try {
                    var method = NetworkMethodCache.methodCache[-1712713066]
                    if (method == null) {
                        method = (NetworkMethodCache.loadClass(
                            304 - TextUtils.indexOf("", "", 0),
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            34 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        NetworkMethodCache.methodCache[-1712713066] = method
                    }
                    (method as Method).invoke(null, tracker, tracker)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars become the String, so length must not exceed chars.size,
            // which is twice data.size.
            out[0] = String(chars, 0, length)
        }
    }
}
