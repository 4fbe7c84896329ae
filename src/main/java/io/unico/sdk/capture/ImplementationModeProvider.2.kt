package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ImplementationModeProvider internal constructor() : Lambda<Any>(0), Function0<Any> {

    val implementationMode: ImplementationMode
        get() {
            val source = DrawableVerifier.lookup(ImplementationModeSource::class)
            return source?.let { ImplementationModeAdapter(it as ImplementationModeSource) }
                ?: throw CaptureException(
                    ImplementationModeSource::class.qualifiedName + decodeInts(
                        intArrayOf(),
                        View.resolveSize(0, 0) + 28
                    ).intern()
                )
        }

    companion object {
        private var encodedBytes: ByteArray? = byteArrayOf()

        private var byteKey: Int = 155

        private var stateA: Int = 0
        private var stateB: Int = 1
        private var stateC: Int = 0
        private var stateD: Int = 1

        private var cachedInts: IntArray? = intArrayOf()

        @JvmField
        val instance = ImplementationModeProvider()

        init {
            val counter = stateD + 45
            stateC = counter % 128
        }

        // Block-wise decoding: 16 rounds, then the last two subkeys are mixed in
        private fun decodeInts(encoded: IntArray, length: Int): String {
            try {
                val state = BlockState()
                val block = CharArray(4)
                val output = CharArray(encoded.size * 2)

                var keys = cachedInts
                if (keys != null) {
                    val counter = stateB + 17
                    stateA = counter % 128
                    val keyLength = keys.size
                    val decodedKeys = IntArray(keyLength)
                    for (i in 0 until keyLength) {
                        val key = keys[i]
                        var convert = ReflectionCache.methods[556071934]
                        if (convert == null) {
                            val type = ReflectionCache.loadClass(
                                Process.getGidForName("") + 1996,
                                TextUtils.indexOf("", '0') + 28,
                                (51863 - View.resolveSizeAndState(0, 0, 0)).toChar()
                            ) as Class<*>
                            convert = type.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[556071934] = convert
                        }
                        decodedKeys[i] = (convert as Method).invoke(null, key) as Int
                    }
                    keys = decodedKeys
                }

                val keyCount = keys!!.size
                val subkeys = IntArray(keyCount)
                var source = cachedInts
                if (source != null) {
                    val sourceLength = source.size
                    val decoded = IntArray(sourceLength)
                    val counter = stateB + 101
                    stateA = counter % 128
                    var i = 0
                    while (i < sourceLength) {
                        val key = source[i]
                        var convert = ReflectionCache.methods[556071934]
                        if (convert == null) {
                            val type = ReflectionCache.loadClass(
                                1995 - Color.alpha(0),
                                27 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (51863 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                            ) as Class<*>
                            convert = type.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[556071934] = convert
                        }
                        decoded[i] = (convert as Method).invoke(null, key) as Int
                        i++
                        val next = stateA + 69
                        stateB = next % 128
                    }
                    source = decoded
                }
                System.arraycopy(source, 0, subkeys, 0, keyCount)

                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= encoded.size) {
                        break
                    }
                    val word = encoded[index]
                    block[0] = (word shr 16).toChar()
                    block[1] = word.toChar()
                    block[2] = (encoded[index + 1] shr 16).toChar()
                    block[3] = encoded[index + 1].toChar()
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    BlockState.reverseKeys(subkeys)

                    for (round in 0 until 16) {
                        state.left = state.left xor subkeys[round]
                        val mixed = BlockState.round(state.left)

                        var combine = ReflectionCache.methods[1314769320]
                        if (combine == null) {
                            val first = 2105 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val elapsed = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.loadClass(
                                first,
                                (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 38,
                                ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val start = (byteKey and 5).toByte()
                            val count = (start - 1).toByte()
                            combine = type.getMethod(
                                decodeBytes(start.toInt(), count.toInt(), count.toInt()),
                                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            ReflectionCache.methods[1314769320] = combine
                        }
                        val result = (combine as Method).invoke(null, state, mixed, state, state) as Int

                        state.left = state.right
                        state.right = result
                    }

                    val left = state.left
                    val right = state.right
                    val newRight = left xor subkeys[16]
                    state.right = newRight
                    val newLeft = right xor subkeys[17]
                    state.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.reverseKeys(subkeys)

                    val position = state.index
                    output[position * 2] = block[0]
                    output[position * 2 + 1] = block[1]
                    output[position * 2 + 2] = block[2]
                    output[position * 2 + 3] = block[3]

                    var advance = ReflectionCache.methods[-686089221]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            58 - Color.argb(0, 0, 0, 0),
                            TextUtils.lastIndexOf("", '0') + 47,
                            (12587 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[-686089221] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }

                return String(output, 0, length)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decodeBytes(start: Int, offset: Int, count: Int): String {
            var value = 108 - start
            val source = encodedBytes
            val length = count * 2 + 1
            var index = 3 - offset * 3
            val result = ByteArray(length)
            val last = length - 1
            var position: Int

            if (source == null) {
                value += last
                position = 0
            } else {
                position = 0
            }

            while (true) {
                index++
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    return java.lang.String(result, 0).toString()
                }
                value += source!![index]
                position = next
            }
        }
    }

    override operator fun invoke(): Any {
        val counter = stateC + 29
        stateD = counter % 128
        if ((if (counter % 2 == 0) 0 else 1) != 0) {
            return implementationMode
        }
        implementationMode
        throw NullPointerException()
    }
}
