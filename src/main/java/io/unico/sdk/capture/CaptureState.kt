package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

data class CaptureState(
    val first: Int = 0,
    val second: Int = 0,
    val third: Int = 0,
    val fourth: Int = 0,
    val fifth: Int = 0
) {

    override fun toString(): String {
        val prefix = decrypt(intArrayOf(), 35 - TextUtils.indexOf("", "")).intern()
        val first = this.first
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secondLabel = decrypt(
            intArrayOf(),
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 19
        ).intern()
        val second = this.second
        val realtime = SystemClock.elapsedRealtimeNanos()
        val thirdLabel = decrypt(
            intArrayOf(),
            (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 11
        ).intern()
        val third = this.third
        val fourthLabel = decrypt(intArrayOf(), View.resolveSizeAndState(0, 0, 0) + 18).intern()
        val fourth = this.fourth
        val fifthLabel = decrypt(intArrayOf(), (ViewConfiguration.getTouchSlop() shr 8) + 24).intern()
        return prefix + first + secondLabel + second + thirdLabel + third + fourthLabel + fourth +
            fifthLabel + fifth + ")"
    }

    companion object {
        // Round keys of the string cipher
        private val keys: IntArray = intArrayOf()

        // Bytes from which reflective method names are built
        private val nameBytes: ByteArray = byteArrayOf()

        @JvmStatic
        fun fourthOf(args: Array<Any?>, key: Int, inverseKey: Int, identityHash: Int): Any {
            val state = args[0] as CaptureState
            return state.fourth
        }

        private fun decrypt(data: IntArray, length: Int): String {
            val state = CipherState()
            val block = CharArray(4)
            val output = CharArray(data.size * 2)

            var countedKeys = keys
            val firstPass = IntArray(countedKeys.size)
            for (i in countedKeys.indices) {
                val key = countedKeys[i]
                firstPass[i] = try {
                    val cache = ReflectionTable.methodCache
                    var method = cache[556071934]
                    if (method == null) {
                        val type = ReflectionTable.loadClass(
                            1995 - ((Process.getThreadPriority(0) + 20) shr 6),
                            27 - KeyEvent.normalizeMetaState(0),
                            (51863 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                        ) as Class<*>
                        method = type.getMethod(buildName(0, 0, 0), Int::class.java)
                        cache[556071934] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Surface the real failure behind the reflective wrapper
                    throw e.cause ?: e
                }
            }
            countedKeys = firstPass
            val keyCount = countedKeys.size
            val roundKeys = IntArray(keyCount)

            var sourceKeys = keys
            val secondPass = IntArray(sourceKeys.size)
            for (i in sourceKeys.indices) {
                val key = sourceKeys[i]
                secondPass[i] = try {
                    val cache = ReflectionTable.methodCache
                    var method = cache[556071934]
                    if (method == null) {
                        val type = ReflectionTable.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 1996,
                            27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (AndroidCharacter.getMirror('0').code + 51815).toChar()
                        ) as Class<*>
                        method = type.getMethod(buildName(0, 0, 0), Int::class.java)
                        cache[556071934] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            sourceKeys = secondPass
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)

            state.position = 0
            while (state.position < data.size) {
                var index = state.position
                val word = data[index]
                val highLeft = (word shr 16).toChar()
                block[0] = highLeft
                val lowLeft = word.toChar()
                block[1] = lowLeft
                val highRight = (data[index + 1] shr 16).toChar()
                block[2] = highRight
                index++
                val lowRight = data[index].toChar()
                block[3] = lowRight
                state.left = (highLeft.code shl 16) + lowLeft.code
                state.right = (highRight.code shl 16) + lowRight.code
                CipherState.swapKeys(roundKeys)
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.mix(state.left)
                    val next = try {
                        val cache = ReflectionTable.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionTable.loadClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2105,
                                View.getDefaultSize(0, 0) + 39,
                                (TextUtils.indexOf("", '0') + 1).toChar()
                            ) as Class<*>
                            method = type.getMethod(
                                buildName(0, 1, 0),
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1314769320] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.swapKeys(roundKeys)
                val position = state.position
                output[position * 2] = block[0]
                output[position * 2 + 1] = block[1]
                output[position * 2 + 2] = block[2]
                output[position * 2 + 3] = block[3]
                try {
                    val cache = ReflectionTable.methodCache
                    var method = cache[-686089221]
                    if (method == null) {
                        method = (ReflectionTable.loadClass(
                            58 - ExpandableListView.getPackedPositionGroup(0L),
                            Color.red(0) + 46,
                            (KeyEvent.normalizeMetaState(0) + 12587).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    // Advances the cipher state to the next block
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(output, 0, length)
        }

        private fun buildName(seed: Byte, offset: Short, start: Byte): String {
            val size = seed * 3 + 1
            var value = 108 - offset
            val source = nameBytes
            var index = start * 2 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = source[index]
                index++
                value += -step
                position = next
            }
        }
    }
}
