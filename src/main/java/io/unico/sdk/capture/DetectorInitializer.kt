/*
 * Supplies the Detector that DetectionClient resolves lazily, and decodes the text of the error
 * raised when none is registered. invoke delegates to create, which asks ServiceLocator for a
 * Detector and throws CaptureException if it finds none. decodeString turns each pair of input
 * chars into a two-char block over 16 rounds, and its round and advance steps are methods loaded
 * through DynamicLoader and cached by integer key. decodeBytes builds the name of the advance
 * method from decodeTable. The init block must set the keys and table before either decoder runs.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Reflection

/**
 * As a () -> Detector, the object itself serves as the initializer passed to lazy, so invoke runs
 * when the detector value is first read.
 */
internal object DetectorInitializer : () -> Detector {

    /**
     * Set to an empty array by initEncoded. decodeBytes reads it only when it builds more than one
     * byte.
     */
    private var decodeTable: ByteArray? = null
    private var decodeSeed: Int = 0
    private var firstRoundMask: Char = '\u0000'
    private var secondRoundKey: Char = '\u0000'
    private var secondRoundMask: Char = '\u0000'
    private var firstRoundKey: Char = '\u0000'
    /**
     * These counters are stored modulo 128, so they stay in 0..127.
     */
    private var decodeCounter: Int = 0
    private var decodeStep: Int = 1
    private var callCounter: Int = 0
    private var callStep: Int = 1

    init {
        // Both calls come first because the decoders read the table and the four round chars set
        // here.
        initEncoded()
        initKeys()
        val step = callStep + 111
        callCounter = step % 128
    }

    // Decodes an embedded string with a 16-round block cipher whose round function is loaded reflectively.
    private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
        // A null input fails at the !! below. The input length must be even, because every block
        // reads two chars.
        val source = encoded?.toCharArray()
        val state = CipherState()
        val result = CharArray(source!!.size)
        state.position = 0
        val block = CharArray(2)
        val cache = DynamicLoader.methodCache
        // Only the reflective advance call after the rounds moves state.position, so the loop ends
        // only through that call.
        while (state.position < source.size) {
            var position = state.position
            block[0] = source[position]
            position++
            block[1] = source[position]
            // The running sum falls by 40503 each round: 58224, then 17721, and -589824 after all
            // 16 rounds.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val step = decodeStep + 111
                decodeCounter = step % 128
                val right = block[1]
                val left = block[0]
                // Mixes the left char with the sum and with its own value shifted left by 4. A
                // mask derived from firstRoundMask is added to the shifted term.
                val mixed = (left.code + sum) xor
                    ((left.code shl 4) + (firstRoundMask.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                val shifted = left.code ushr 5
                val firstValue = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = firstRoundKey.code
                    args[2] = shifted
                    args[1] = mixed
                    args[0] = right.code
                    // Both round steps share this cache key, so the first step to run loads and
                    // stores the Method and every later call reuses it.
                    var method = cache.get(-307286167)
                    if (method == null) {
                        val classIndex = 3261 - (Process.myPid() shr 22)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = DynamicLoader.loadClass(
                            classIndex,
                            61 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (59900 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod("", intType, intType, intType, intType)
                        cache.put(-307286167, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause of a reflective failure, such as the exception thrown
                    // inside the invoked method, rather than its wrapper.
                    throw e.cause ?: e
                }
                // The new right char must be stored before the second step, which takes its input
                // from it and from the unchanged left char.
                block[1] = firstValue
                val upper = block[0]
                val mixedSecond = (firstValue.code + sum) xor
                    ((firstValue.code shl 4) + (secondRoundMask.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                val shiftedSecond = firstValue.code ushr 5
                val secondValue = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = secondRoundKey.code
                    args[2] = shiftedSecond
                    args[1] = mixedSecond
                    args[0] = upper.code
                    var method = cache.get(-307286167)
                    if (method == null) {
                        val classIndex = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3261
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = DynamicLoader.loadClass(
                            classIndex,
                            61 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            (TextUtils.indexOf("", '0', 0, 0) + 59900).toChar()
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod("", intType, intType, intType, intType)
                        cache.put(-307286167, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = secondValue
                sum -= 40503
                round++
            }
            // The position is read before the advance call, so it still points at the start of the
            // block just finished.
            val blockStart = state.position
            result[blockStart] = block[0]
            result[blockStart + 1] = block[1]
            // The reflectively loaded method advances the state to the next block.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = cache.get(-1228853181)
                if (method == null) {
                    val type = DynamicLoader.loadClass(
                        766 - TextUtils.lastIndexOf("", '0'),
                        59 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // The name of the advance method is built by decodeBytes, and the result is
                    // cached under its own key.
                    decodeBytes(0, 0, (-1).toShort(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1228853181, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps only the first length chars. This throws if length is larger than the input.
        val decoded = String(result, 0, length)
        val step = decodeStep + 1
        decodeCounter = step % 128
        out[0] = decoded
    }

    private fun initKeys() {
        secondRoundKey = '\ub2f7'
        secondRoundMask = '\u0292'
        firstRoundMask = '\u3c7f'
        firstRoundKey = '\ude0d'
    }

    /**
     * The two counter updates around create do not change which detector is returned.
     */
    override fun invoke(): Detector {
        var step = callStep + 53
        callCounter = step % 128
        val detector = create()
        step = callStep + 115
        callCounter = step % 128
        return detector
    }

    fun create(): Detector {
        var step = callStep + 117
        callCounter = step % 128
        // A registered instance is returned as it is, so every caller receives the module's own
        // Detector.
        val instance = ServiceLocator.resolve(Detector::class)
        if (instance != null) {
            step = (callCounter + 97) % 128
            callStep = step
            val detector = instance as Detector
            step += 85
            callCounter = step % 128
            if (step % 2 != 0) {
                // Throws ArithmeticException.
                val trap = 81 / 0
            }
            return detector
        }
        val name = Detector::class.qualifiedName
        // View.resolveSize returns 0 for size 0 under an unspecified measure spec, so the decoded
        // suffix is 28 chars long.
        val suffixLength = View.resolveSize(0, 0) + 28
        val out = arrayOfNulls<Any>(1)
        decodeString("", suffixLength, out)
        // The message is the Detector class name followed by the decoded suffix.
        throw CaptureException(name + (out[0] as String).intern())
    }

    private fun decodeBytes(valueSeed: Short, lengthSeed: Int, indexSeed: Short, out: Array<Any?>) {
        var index = indexSeed + 4
        // For example, lengthSeed -1 gives length 3. Any lengthSeed of 1 or more gives a negative
        // size, and the array allocation throws.
        val length = 1 - lengthSeed * 2
        var value = 98 - valueSeed * 4
        val table = decodeTable
        val bytes = ByteArray(length)
        // With no table present, the start value drops by the length, but the first byte still
        // comes without a table read.
        if (table == null) {
            value += -length
        }
        var position = 0
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            // The index is incremented before each table read, so the first read is at indexSeed +
            // 5.
            index++
            if (next == length) {
                // High byte zero: each byte becomes one char.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte is the previous one minus a table entry. This runs only while more
            // bytes remain.
            value += -table!![index]
            position = next
        }
    }

    private fun initEncoded() {
        // The seed is stored here, and neither decoder reads it.
        decodeTable = byteArrayOf()
        decodeSeed = 71
    }
}
