package io.unico.liveness.sdk.network

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.internal.ApiFactory
import io.unico.internal.CipherState
import io.unico.internal.Decoder
import io.unico.internal.ForensicsApi
import io.unico.internal.ReflectionRegistry
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method

internal class OzForensicsService(
    private val config: OzConfig,
    private val scope: CoroutineScope,
    private val apiFactory: ApiFactory,
    private val decoder: Decoder,
    private val nativeLib: NativeLibWrapper,
    private val attemptsSettings: (String) -> String
) {

    private var eventsConnection: OzConnection? = null

    private var apiConnection: OzConnection? = null

    private var coreApi: ForensicsApi? = null
    private var eventsApi: ForensicsApi? = null

    private var sharedPrefs: SharedPreferences? = null

    companion object {

        private var encodedBytes: ByteArray? = null
        private const val keyOffset: Int = 0
        private var cipherData: ByteArray? = null
        private var cipherOffset: Int = 0
        private var sequenceA: Int = 0
        private var sequenceB: Int = 0
        internal var flagCounter: Int = 0
        internal var flagIndex: Int = 0
        private var keyCharA: Char = '\u0000'
        private var keyCharB: Char = '\u0000'
        private var keyCharC: Char = '\u0000'
        private var keyCharD: Char = '\u0000'
        private var keyLong: Long = 0L

        /**
         * decodeString reads keyCharA to keyCharD and cipherData, so this block must finish before
         * any call to it.
         */
        init {
            cipherOffset = 0
            initCipherTables()
            sequenceA = 0
            sequenceB = 1
            initByteTables()
            flagCounter = 0
            flagIndex = 1
            keyCharA = '\uf7c1'
            keyCharB = '\uf694'
            keyCharC = '\uf116'
            keyCharD = '\ubd41'
            keyLong = 7644977033966050105L
        }

        /**
         * Decrypts [encodedString] two characters at a time and stores the first [loopCount]
         * characters of the result in newStr[0]. The round and step functions are looked up
         * by reflection and cached.
         */
        private fun decodeString(
            encodedString: String?,
            loopCount: Int,
            newStr: Array<Any?>
        ) {
            val charsStr: CharArray?
            if (encodedString != null) {
                val counter = sequenceA + 115
                sequenceB = counter % 128
                if (counter % 2 == 0) {
                    encodedString.toCharArray()
                    throw NullPointerException()
                }
                charsStr = encodedString.toCharArray()
            } else {
                charsStr = null
            }
            val state = CipherState()
            // A null encodedString leaves charsStr null, so this throws NullPointerException
            // before any decoding.
            val result = CharArray(charsStr!!.size)
            state.position = 0
            val pair = CharArray(2)
            // The input length must be even, because each pass reads two chars. An odd length
            // makes charsStr[index] go out of bounds on the last pass.
            while (state.position < charsStr.size) {
                var index = state.position
                pair[0] = charsStr[index]
                index++
                pair[1] = charsStr[index]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds. After round
                // one it is 17721. Changing either constant changes every decoded string.
                var sum = 58224
                val cache = ReflectionRegistry.methodCache
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // -0x38ce327f97bc6bdbL is 0xc731cd8068439425 as a signed long
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (keyCharB.code.toLong() xor -0x38ce327f97bc6bdbL).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val roundKey = keyCharA
                    val newRight: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = roundKey.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        // Both halves of a round share cache key 960161967. The method is resolved
                        // on the first miss and reused by later rounds and calls.
                        var method = cache.get(960161967)
                        if (method == null) {
                            val target = ReflectionRegistry.loadClass(
                                1766 - Color.green(0),
                                Color.argb(0, 0, 0, 0).toChar(),
                                View.getDefaultSize(0, 0) + 43
                            ) as Class<*>
                            val offset = cipherOffset.toByte()
                            val length = cipherData!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            // key() writes the method name into name[0], which getMethod then
                            // looks up with four int parameters.
                            key(offset.toShort(), offset, length.toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = target.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache.put(960161967, method)
                        }
                        // The reflected call must return a Char, or the cast throws
                        // ClassCastException.
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown errors in InvocationTargetException. Rethrowing
                        // the cause lets callers see the original exception.
                        throw e.cause ?: e
                    }
                    // pair[1] is replaced before the second half runs, so the left update mixes in
                    // the new right value, not the old one.
                    pair[1] = newRight
                    val secondLeft = pair[0]
                    val secondMixed = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (keyCharC.code.toLong() xor -0x38ce327f97bc6bdbL).toInt().toChar().code)
                    val secondShifted = newRight.code ushr 5
                    val secondRoundKey = keyCharD
                    val newLeft: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = secondRoundKey.code
                        args[2] = secondShifted
                        args[1] = secondMixed
                        args[0] = secondLeft.code
                        var method = cache.get(960161967)
                        if (method == null) {
                            val classId = View.MeasureSpec.getSize(0) + 1766
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val target = ReflectionRegistry.loadClass(
                                classId,
                                (1 - uptimeMillis.compareTo(0L)).toChar(),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 43
                            ) as Class<*>
                            val offset = cipherOffset.toByte()
                            val length = cipherData!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            key(offset.toShort(), offset, length.toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = target.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache.put(960161967, method)
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                }
                // Each decrypted pair is stored at the same offset it was read from, so result
                // keeps the input's length.
                val position = state.position
                result[position] = pair[0]
                result[position + 1] = pair[1]
                // The step method receives the same state object as both arguments. This code
                // never advances state.position itself, so the loop ends only if that call moves
                // it forward.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val stepCache = ReflectionRegistry.methodCache
                    var method = stepCache.get(-159481297)
                    if (method == null) {
                        val target = ReflectionRegistry.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 2334,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 39
                        ) as Class<*>
                        val offset = cipherOffset.toByte()
                        val name = arrayOfNulls<Any>(1)
                        key(offset.toShort(), offset, (offset + 3).toByte().toShort(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        stepCache.put(-159481297, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // loopCount must not exceed the input length, or String(CharArray, Int, Int) throws.
            // Decoded chars past loopCount are dropped, so a 6-char input with loopCount 5 yields
            // a 5-char string.
            val decoded = String(result, 0, loopCount)
            val tailCounter = sequenceA + 33
            sequenceB = tailCounter % 128
            newStr[0] = decoded
        }
    }
}
