package io.unico.liveness.sdk.network

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.DecodeState
import io.unico.internal.ForensicsApi
import io.unico.internal.ForensicsSettings
import io.unico.internal.ReflectionCache
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.network.model.AnalysesResponse
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope

class OzForensicsService(
    private val scope: CoroutineScope,
    internal val settings: ForensicsSettings,
    private val nativeLib: NativeLibWrapper,
) {

    internal lateinit var connection: OzConnection

    private suspend fun getAnalysisInternal(analysisNumber: String): AnalysesResponse {
        val api: ForensicsApi = getApi()
        return api.getAnalyses(analysisNumber)
    }

    companion object {
        private var nameKey = 0
        private var stepCounter = 0
        private var roundCounter = 0
        internal var branchCounter = 0
        internal var branchToggle = 0
        private var decodeSeed = 0L

        // Decodes an obfuscated string with the given key through reflectively loaded
        // transforms and stores the result in output[0].
        private fun decodeText(source: String?, key: Int, output: Array<Any?>) {
            val entry = roundCounter + 53
            stepCounter = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            val chars = source!!.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val step = stepCounter + 87
                roundCounter = step % 128
                if (step % 2 == 0) {
                    val code = chars[index].code
                    val methodCache = ReflectionCache.methodCache
                    val transformed: Long
                    try {
                        var transform = methodCache[486545053]
                        if (transform == null) {
                            val holder = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 722,
                                (40887 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                View.MeasureSpec.getSize(0) + 39
                            ) as Class<*>
                            val nameByte = nameKey.toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeStringFromTable(nameByte.toShort(), nameByte, nameByte.toShort(), names)
                            transform = holder.getMethod(
                                names[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache[486545053] = transform
                        }
                        transformed = (transform as Method).invoke(null, code, state, state) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = transformed - (decodeSeed - 560636520094096395L)
                    try {
                        var advance = methodCache[-400195982]
                        if (advance == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val holderId = 2039 - threadTime.compareTo(-1L)
                            val holderChar = (View.getDefaultSize(0, 0) + 43295).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val holder = ReflectionCache.loadClass(
                                holderId,
                                holderChar,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 43
                            ) as Class<*>
                            val nameByte = nameKey.toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeStringFromTable(nameByte.toShort(), nameByte, (nameByte + 1).toByte().toShort(), names)
                            advance = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            methodCache[-400195982] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val code = chars[index].code
                    val methodCache = ReflectionCache.methodCache
                    val transformed: Long
                    try {
                        var transform = methodCache[486545053]
                        if (transform == null) {
                            val holder = ReflectionCache.loadClass(
                                722 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (KeyEvent.getDeadChar(0, 0) + 40887).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 39
                            ) as Class<*>
                            val nameByte = nameKey.toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeStringFromTable(nameByte.toShort(), nameByte, nameByte.toShort(), names)
                            transform = holder.getMethod(
                                names[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache[486545053] = transform
                        }
                        transformed = (transform as Method).invoke(null, code, state, state) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = transformed xor (decodeSeed xor 0x7c7c7f1d451dc0bL)
                    try {
                        var advance = methodCache[-400195982]
                        if (advance == null) {
                            val holderId = Color.blue(0) + 2038
                            val holderChar = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 43295).toChar()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val holder = ReflectionCache.loadClass(
                                holderId,
                                holderChar,
                                44 - elapsedCpuTime.compareTo(0L)
                            ) as Class<*>
                            val nameByte = nameKey.toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeStringFromTable(nameByte.toShort(), nameByte, (nameByte + 1).toByte().toShort(), names)
                            advance = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            methodCache[-400195982] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val decoded = CharArray(length)
            state.index = 0
            val finish = roundCounter + 119
            stepCounter = finish % 128
            while (state.index < chars.size) {
                val index = state.index
                decoded[index] = values[index].toInt().toChar()
                try {
                    val methodCache = ReflectionCache.methodCache
                    var advance = methodCache[-400195982]
                    if (advance == null) {
                        val holderId = 2038 - (KeyEvent.getMaxKeyCode() shr 16)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val holder = ReflectionCache.loadClass(
                            holderId,
                            (43296 - zoomControlsTimeout.compareTo(0L)).toChar(),
                            43 - View.resolveSize(0, 0)
                        ) as Class<*>
                        val nameByte = nameKey.toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeStringFromTable(nameByte.toShort(), nameByte, (nameByte + 1).toByte().toShort(), names)
                        advance = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        methodCache[-400195982] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            output[0] = String(decoded)
        }
    }
}
