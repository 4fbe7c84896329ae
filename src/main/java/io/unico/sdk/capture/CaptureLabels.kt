package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Holds static decoding state and two interned string fields that are filled in once, when the
 * companion initializes. The init block calls initKeys first and then decodeString twice.
 * decodeString works on pairs of characters, putting each pair through sixteen rounds. Each round
 * calls a static four-int method that is found by reflection and cached in
 * ClassResolver.methodCache. After each pair, a second cached method receives the shared
 * CipherState. decodeChunk builds that second method's name from encodedBytes. label(z) chooses
 * its decodeString arguments from the parity of counters derived from stepSize.
 */
class CaptureLabels {
    companion object {
        /**
         * decodeChunk reads from this array. It is only indexed once a second byte is requested,
         * so a call with i of 0 never touches it.
         */
        private var encodedBytes: ByteArray = byteArrayOf()
        /**
         * Values below are updated as (x + k) % 128 throughout, so from non-negative inputs they
         * stay in 0..127.
         */
        private var initialSeed = 181
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var lastState: Int = 0
        /**
         * stepSize is never reassigned in this class, so every parity test based on it gives the
         * same branch each time.
         */
        private var stepSize: Int = 1
        /**
         * The four key fields stay at zero until initKeys runs. decodeString reads them in every
         * round, so initKeys must come first.
         */
        private var keyY: Char = '\u0000'
        private var keyX: Char = '\u0000'
        private var keyW: Char = '\u0000'
        private var keyZ: Char = '\u0000'

        @JvmField
        @Deprecated("")
        var labelA: String

        @JvmField
        @Deprecated("")
        var labelB: String

        /**
         * The order matters: the keys must be set before any decodeString call.
         */
        init {
            initKeys()
            var tempResult: Array<Any?>
            tempResult = arrayOfNulls(1)
            // View.MeasureSpec.getMode(0) masks out the mode bits of 0, which gives 0, so the
            // requested length is 4.
            decodeString("", 4 - View.MeasureSpec.getMode(0), tempResult)
            labelA = (tempResult[0] as String).intern()
            tempResult = arrayOfNulls(1)
            decodeString("",
                    KeyEvent.getModifierMetaStateMask().toByte() + 7, tempResult)
            labelB = (tempResult[0] as String).intern()
            // With stepSize 1, counter is 126 and lastState becomes 126.
            val counter = stepSize + 125
            lastState = counter % 128

            if (counter % 2 != 0) {
                98 / 0
            }
        }

        // Decodes the encoded characters in two-character blocks and stores the result in output[0].
        private fun decodeString(
            str: String?,
            length: Int,
            output: Array<Any?>
        ) {
            // A null str leaves chars null, and the !! below then throws NullPointerException.
            var counter = stateB
            stateA = (counter + 11) % 128

            val chars: CharArray?
            if (str != null) {
                counter += 97
                stateA = counter % 128
                if (counter % 2 != 0) {
                    chars = str.toCharArray()
                    21 / 0
                } else {
                    chars = str.toCharArray()
                }
            } else {
                chars = null
            }

            // Each block reads source[dstIndex + 1], so the source length must be even.
            val source = chars!!
            val state = CipherState()
            // dst matches the source length, and String(dst, 0, length) needs length to be no more
            // than that size.
            val dst = CharArray(source.size)
            state.index = 0
            val dec = CharArray(2)

            // state.index is set to 0 here and is otherwise changed only through the reflective
            // call at the end of each block. The loop can end only if that call moves it forward.
            while (true) {
                val dstIndex = state.index
                if (dstIndex >= source.size) {
                    output[0] = String(dst, 0, length)
                    return
                }

                stateB = (stateA + 37) % 128

                dec[0] = source[dstIndex]
                dec[1] = source[dstIndex + 1]
                // seed drops by 40503 in each round. For example, 58224 becomes 17721 after the
                // first round and -22782 after the second, wrapping as an Int.
                var seed = 58224
                for (count in 0..15) {
                    stateA = (stateB + 29) % 128

                    val y = dec[1].code
                    val x = dec[0].code

                    // The long xor is cut to its low 16 bits by toInt().toChar(), then added to x
                    // shifted left by 4 and xored with x + seed.
                    val idx = (x + seed) xor ((x shl 4) +
                            (keyW.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val y1 = x ushr 5
                    val methodCache = ClassResolver.methodCache
                    val extra: Char
                    try {
                        // The method is resolved only on the first lookup, using arguments taken
                        // from platform calls, and is then cached. Both halves of a round share
                        // this cache key.
                        var method = methodCache[-307286167]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ClassResolver.resolveClass(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 3261,
                                60 - View.combineMeasuredStates(0, 0),
                                (59900 - timeout.sign).toChar()
                            ) as Class<*>
                            // The method is looked up with four Int parameters and is invoked
                            // statically with a null receiver.
                            method = cls.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            methodCache[-307286167] = method
                        }
                        // The returned Char replaces dec[1], and the second half of the round uses
                        // this new value.
                        extra = (method as Method).invoke(null, y, idx, y1, keyZ.code) as Char
                    } catch (th: Throwable) {
                        // Method.invoke wraps thrown exceptions in InvocationTargetException.
                        // Unwrapping the cause lets callers see the original exception.
                        throw th.cause ?: th
                    }
                    dec[1] = extra

                    // The second half mirrors the first with the roles swapped: the new dec[1] is
                    // the mixed input, dec[0] is passed through, and keyX and keyY take the place
                    // of keyW and keyZ.
                    run {
                        val y = dec[0].code
                        val x = extra.code

                        val idx = (x + seed) xor ((x shl 4) +
                                (keyX.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                        val y1 = x ushr 5

                        val result: Char
                        try {
                            var method = methodCache[-307286167]
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val uptime = SystemClock.uptimeMillis()
                                val cls = ClassResolver.resolveClass(
                                    3261 - Color.alpha(0),
                                    61 - cpuTime.sign,
                                    (uptime.sign + 59898).toChar()
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                                methodCache[-307286167] = method
                            }
                            result = (method as Method).invoke(null, y, idx, y1, keyY.code) as Char
                        } catch (cause: Throwable) {
                            throw cause.cause ?: cause
                        }

                        dec[0] = result
                    }

                    seed -= 40503
                }
                // The pair goes back at the same index it was read from, so dst lines up with
                // source.
                val i3 = state.index
                dst[i3] = dec[0]
                dst[i3 + 1] = dec[1]

                try {
                    val cls = ClassResolver.methodCache
                    var method = cls[-1228853181]
                    // This per-block method is resolved once under its own cache key, and its name
                    // comes from decodeChunk.
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val c = ClassResolver.resolveClass(
                            zoomTimeout.sign + 766,
                            59 - TextUtils.getCapsMode("", 0, 0),
                            Color.green(0).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b2 = b

                        val digest2 = arrayOfNulls<Any>(1)
                        // With all-zero arguments, decodeChunk returns a one-character string
                        // built from the value 98, without reading encodedBytes.
                        decodeChunk(b.toInt(), b2.toShort(), b2, digest2)
                        method = c.getMethod(digest2[0] as String,
                            Any::class.java, Any::class.java
                        )
                        cls[-1228853181] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                stateB = (stateA + 51) % 128
            }
        }

        @JvmStatic
        fun label(z: Boolean): String {
            // With stepSize 1, counter is 34, which is even, so the else branch runs.
            val counter = stepSize + 33
            lastState = counter % 128
            var tempResult: Array<Any?> = arrayOfNulls(1)
            if (counter % 2 != 0) {
                // View.combineMeasuredStates(1, 1) is 1 | 1, which is 1, so the length here is 82.
                decodeString("", 82 / View.combineMeasuredStates(1, 1), tempResult)
                val intern: String = (tempResult[0] as String).intern()
                if (!z) return intern
            } else {
                decodeString("",
                        6 - View.combineMeasuredStates(0, 0), tempResult)
                val intern: String = (tempResult[0] as String).intern()
                if (!z) return intern
            }
            // With stepSize 1, next is 112, which is even, so the first branch below runs.
            val next = stepSize + 111
            lastState = next % 128
            tempResult = arrayOfNulls(1)
            if (next % 2 == 0) {
                // Any jump-tap timeout below 65536 ms shifts to 0, which gives length 4.
                decodeString("", 4 - (ViewConfiguration.getJumpTapTimeout() shr 16), tempResult)
            } else {
                decodeString("", 2 - ViewConfiguration.getJumpTapTimeout() * 10, tempResult)
            }
            return (tempResult[0] as String).intern()
        }

        @JvmStatic
        internal fun initKeys() {
            keyY = '\u06b7'
            keyX = '\u8311'
            keyW = '\ueeed'
            keyZ = '\uc66d'
        }

        @JvmStatic
        private fun decodeChunk(i: Int, s: Short, b: Byte, objArr: Array<Any?>) {
            val source = encodedBytes
            var sourceIndex = 4 - b * 2
            var value = s * 3 + 98
            val length = i * 3 + 1
            val bytes = ByteArray(length)
            var j = -1
            val last = length - 1

            while (true) {
                j++
                bytes[j] = value.toByte()
                if (j == last) {
                    objArr[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -source[sourceIndex]
                sourceIndex++
            }
        }
    }
}
