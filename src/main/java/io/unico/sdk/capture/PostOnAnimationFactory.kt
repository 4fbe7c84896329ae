/*
 * Builds a CaptureClient from a token by looking up a CaptureDelegate in DependencyContainer, and
 * throws a CaptureException when none is registered. The text of that error is produced at run
 * time by decryptString. It passes character pairs through sixteen rounds of reflective calls and
 * cuts the output to a requested length. Methods used in those rounds are found by reflection
 * through DynamicClasses and stored in its methodCache, so each lookup runs once per cache key.
 * The companion fields hold shared static state, which the init block sets before any method runs.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Acts as a zero-argument function so callers can get a client without passing the token again.
 */
internal class PostOnAnimationFactory(private val token : String) : () -> CaptureClient {

    override operator fun invoke(): CaptureClient {
        // stateA stays 0 in this code, so stateB becomes 45 here and 13 after the client is built.
        stateB = (stateA + 45) % 128
        val client = createClient()
        stateB = (stateA + 13) % 128
        return client
    }

    fun createClient(): CaptureClient {
        // A missing registration resolves to null, and the elvis branch throws instead of
        // returning.
        val delegate: CaptureDelegate =
            DependencyContainer.resolve(CaptureDelegate::class) as CaptureDelegate?
                ?: run {
                    val className = CaptureDelegate::class.simpleName
                    // For thread ids below 2^22 the shift gives 0, so the length is 28.
                    val length = 28 - (android.os.Process.myTid() shr 22)
                    val result = arrayOfNulls<Any>(1)
                    decryptString("", length, result)
                    // The message is the delegate's simple class name followed by the decoded
                    // text.
                    throw CaptureException(className + (result[0] as String).intern())
                }

        return CaptureClient(delegate, token)
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyOffset = 200
        private var callCounter: Int = 0
        private var callSlot = 1
        private var stateA = 0
        private var stateB = 1
        private var charA = 0xBF4A.toChar()
        private var charB = 0x4BBC.toChar()
        private var charC = 0x367D.toChar()
        private var charD = 0x6C21.toChar()

        /**
         * Runs after the property initializers and assigns the same values again, so the static
         * state is fixed before the first call.
         */
        init {
            initKeys()
            callCounter = 0
            callSlot = 1
            stateA = 0
            stateB = 1
            charA = 0xBF4A.toChar()
            charB = 0x4BBC.toChar()
            charC = 0x367D.toChar()
            charD = 0x6C21.toChar()
        }

        @JvmStatic
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 200
        }

        // Decodes the character pairs of offsets and stores the first key characters in resultHolder[0]
        private fun decryptString(offsets: String?, key: Int, resultHolder: Array<Any?>) {
            val offsets2 = offsets!!.toCharArray()
            callSlot = (callCounter + 59) % 128
            // The loop never advances state.index itself and depends on the reflective call below
            // to move it.
            val state = DecodeState()
            val buffer = CharArray(offsets2.size)
            state.index = 0
            val buffer2 = CharArray(2)
            while (true) {
                var i = state.index
                if (i >= offsets2.size) {
                    val result = String(buffer, 0, key)
                    callSlot = (callCounter + 37) % 128
                    resultHolder[0] = result
                    break
                }
                buffer2[0] = offsets2[i]
                // Reads two characters per pass, so offsets must have an even length or this index
                // goes out of bounds.
                i++
                buffer2[1] = offsets2[i]
                // round starts at 58224 and drops by 40503 on each of the 16 passes, giving 17721
                // after the first.
                var round = 58224
                var curRound = 0
                while (curRound < 16) {
                    // Each half is updated from the other half's current value, so the second
                    // character must change before the first.
                    buffer2[1] = decodeChars(
                        (buffer2[1]).code,
                        ((buffer2[0]).code + round) xor (((buffer2[0]).code shl 4) + (charC.code xor 0xFBAFD38DCFAB8954uL.toInt()).toChar().code),
                        (buffer2[0]).code ushr 5,
                        charD.code
                    ) {
                        // This lambda runs only when methodCache has no entry under the shared
                        // key, so whichever call comes first fills the cache for both.
                        DynamicClasses.loadClass(
                            3261 - KeyEvent.getDeadChar(0, 0),
                            View.resolveSize(0, 0) + 60,
                            (59900 - ViewConfiguration.getZoomControlsTimeout().sign).toChar()
                        )
                    }
                    buffer2[0] = decodeChars(
                        (buffer2[0]).code,
                        ((buffer2[1]).code + round) xor (((buffer2[1]).code shl 4) + (charB.code xor 0xFBAFD38DCFAB8954uL.toInt()).toChar().code),
                        (buffer2[1]).code ushr 5,
                        charA.code
                    ) {
                        DynamicClasses.loadClass(
                            3261 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            60 - View.MeasureSpec.getMode(0),
                            (59899 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                        )
                    }
                    round -= 40503
                    curRound++
                }
                val bufferIndex = state.index
                // The decoded pair is written back at the same positions it came from.
                buffer[bufferIndex] = buffer2[0]
                buffer[bufferIndex + 1] = buffer2[1]
                // Moves the state on to the next character pair
                try {
                    val args = arrayOf<Any?>(state, state)
                    // The method is looked up once and then reused from the cache under a fixed
                    // key.
                    var method = DynamicClasses.methodCache.get(-1228853181)
                    if (method == null) {
                        val cls = DynamicClasses.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 768,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 59,
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, names)
                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        DynamicClasses.methodCache.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    // Rethrows the cause of a reflective failure, so callers see the exception
                    // raised inside the invoked method.
                    throw e.cause ?: e
                }
                callSlot = (callCounter + 9) % 128
            }
        }

        /**
         * Packs the four values in parameter order so they can be spread into the reflective call.
         */
        private fun decodeChars(p0: Int, p1: Int, p2: Int, p3: Int, loadClass: () -> Any?): Char {
            return decodeLiteral(arrayOfNulls<Any>(4).apply {
                this[3] = p3
                this[2] = p2
                this[1] = p1
                this[0] = p0
            }, loadClass)
        }

        private fun decodeLiteral(p0: Array<Any?>?, loadClass: () -> Any?): Char {
            try {
                var method = DynamicClasses.methodCache.get(-307286167)
                if (method == null) {
                    method = (loadClass() as Class<*>).getMethod(
                        "",
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                        Int::class.java
                    )
                    DynamicClasses.methodCache.put(-307286167, method)
                }
                // The method is static (null receiver) and takes four Ints, and its return value
                // is cast to Char.
                return (method as Method).invoke(null, *p0!!) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decodeString(key: Short, offset: Short, count: Byte, results: Array<Any?>) {
            // With count 0 this gives a single byte, and the loop then reads no key byte.
            val numBytes = 1 - count * 4
            val buffer = ByteArray(numBytes)
            var i = offset * 3 + 98
            val keyBytes2 = keyBytes
            var keyOffset = key * 2 + 4
            // When no key array is set, the start value moves back by numBytes minus 1 and the key
            // position moves forward by one.
            if (keyBytes2 == null) {
                i += -(numBytes - 1)
                keyOffset++
            }

            for (k in 0 until numBytes) {
                buffer[k] = i.toByte()
                if (k != numBytes - 1) {
                    i += -keyBytes2!![keyOffset]
                    keyOffset++
                }
            }
            // The and 0xFF mask maps negative bytes to characters 128 to 255 instead of
            // sign-extending them.
            results[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xFF).toChar() })
        }
    }
}
