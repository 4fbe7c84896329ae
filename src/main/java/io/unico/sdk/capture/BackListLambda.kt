/*
 * Supplies the capture component list by resolving one DefaultCaptureComponent from
 * ServiceLocator, and builds the failure message from a string decoded at runtime. The init block
 * fills the byte table and the four key chars before any decoding runs, and decrypt and decodeName
 * read both. decrypt works on pairs of chars and calls reflected static methods, cached in
 * DynamicLoader.methodCache, for each round and to move the shared CharHolder position. decodeName
 * rebuilds the reflected method name from encodedBytes.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Implementing a no-argument function type lets the object itself be passed wherever a provider of
 * the component list is expected.
 */
internal object BackListLambda : () -> List<CaptureComponent> {
    /**
     * The key chars start empty and get their values in initKeys; keyC and keyD feed the mixing
     * sums, while keyB and keyA are the last argument of the two round calls.
     */
    private var keyA: Char = '\u0000'
    private var keyB: Char = '\u0000'
    private var keyC: Char = '\u0000'
    private var keyD: Char = '\u0000'

    /**
     * decodeName reads this table, and decrypt seeds the method-name decode from its first byte.
     */
    private var encodedBytes: ByteArray? = null
    private var keyOffset: Int = 0

    init {
        initBytes()
        initKeys()
    }

    override fun invoke() = resolveComponents()

    fun resolveComponents(): List<CaptureComponent> {
        val component = ServiceLocator.resolve(DefaultCaptureComponent::class)
        // A null lookup means nothing is registered, so the caller gets a CaptureException whose
        // message is the class's simple name followed by the decoded text.
        if (component == null) {
            val name = DefaultCaptureComponent::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decrypt("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 28, out)
            throw CaptureException(name + (out[0] as String).intern())
        }
        return listOf(component as DefaultCaptureComponent)
    }

    // Decodes an obfuscated string two chars at a time, running 16 cipher rounds
    // per pair through helper methods of a dynamically loaded class.
    private fun decrypt(inputStr: String, initialCharLength: Int, out: Array<Any?>) {
        val params = inputStr.toCharArray()
        val holder = CharHolder()
        var paramsLen = params.size
        val charCodes = CharArray(paramsLen)
        holder.pos = 0
        val tempArr = CharArray(2)
        // The loop reads params[pos + 1], so the input needs an even length. holder.pos is never
        // changed in this method's own code, so the loop relies on the reflected call that
        // receives holder to move it forward.
        while (holder.pos < params.size) {
            val pos = holder.pos
            tempArr[0] = params[pos]
            tempArr[1] = params[pos + 1]
            // paramsLen is reused as a round sum: it is reset for each pair and drops by 40503
            // after each of the 16 rounds.
            paramsLen = 58224

            repeat(16) {
                val high = tempArr[1]
                val low = tempArr[0]
                val mixed = (low.code + paramsLen) xor
                    ((low.code shl 4) + (keyC.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                val methodCache = DynamicLoader.methodCache
                tempArr[1] = try {
                    val roundArgs = arrayOf<Any?>(high.code, mixed, low.code ushr 5, keyB.code)
                    // The method is looked up once and cached under a fixed key that both round
                    // steps share, so later rounds skip loading.
                    var method = methodCache[-307286167]
                    if (method == null) {
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val loaded = DynamicLoader.loadClass(
                            actionKeyTimeout.compareTo(0L) + 3260,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 59,
                            (59899 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        method = loaded.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        methodCache[-307286167] = method
                    }
                    (method as Method).invoke(null, *roundArgs) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception, so the cause is rethrown when
                    // present, otherwise the original throwable.
                    throw e.cause ?: e
                }

                val updated = tempArr[1]
                val other = tempArr[0]
                val mixedNext = (updated.code + paramsLen) xor
                    ((updated.code shl 4) + (keyD.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                tempArr[0] = try {
                    val roundArgs = arrayOf<Any?>(other.code, mixedNext, updated.code ushr 5, keyA.code)
                    var method = methodCache[-307286167]
                    if (method == null) {
                        val loaded = DynamicLoader.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 3261,
                            59 - TextUtils.indexOf("", '0', 0, 0),
                            (TextUtils.getCapsMode("", 0, 0) + 59899).toChar()
                        ) as Class<*>
                        method = loaded.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        methodCache[-307286167] = method
                    }
                    (method as Method).invoke(null, *roundArgs) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                paramsLen -= 40503
            }

            // The pair's results go back to the same positions they were read from.
            charCodes[holder.pos] = tempArr[0]
            charCodes[holder.pos + 1] = tempArr[1]

            try {
                val methodCache = DynamicLoader.methodCache
                var method = methodCache[-1228853181]
                if (method == null) {
                    val loaded = DynamicLoader.loadClass(
                        View.MeasureSpec.getMode(0) + 767,
                        58 - TextUtils.lastIndexOf("", '0', 0),
                        KeyEvent.keyCodeFromString("").toChar()
                    ) as Class<*>
                    // The method name comes from decodeName, with all three seeds equal to the
                    // first table byte minus one.
                    val seed = (encodedBytes!![0] - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed.toInt(), seed, seed, nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methodCache[-1228853181] = method
                }
                (method as Method).invoke(null, holder, holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first initialCharLength decoded chars form the result, so that count must not
        // exceed the input length.
        out[0] = String(charCodes, 0, initialCharLength)
    }

    private fun decodeName(valueSeed: Int, indexSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
        // With seed s the first byte is 98 - 2s, reading starts at index 3 - 2s and the name has 1
        // - 4s bytes; for s = -1 that gives value 100, index 5 and five bytes, each later byte
        // subtracting the next table entry from the running value.
        var value = 98 - valueSeed * 2
        var index = 3 - indexSeed * 2
        val length = 1 - lengthSeed * 4
        val bytes = encodedBytes
        val result = ByteArray(length)
        val last = length - 1
        // When no table is present, the first value is lowered by the start index.
        if (bytes == null) {
            value += -index
        }
        var position = 0
        while (true) {
            result[position] = value.toByte()
            if (position == last) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            position++
            index++
            value += -bytes!![index]
        }
    }

    private fun initKeys() {
        // These run in init after initBytes, so every decrypt call sees them set.
        keyA = '\ub8aa'
        keyD = '\u041e'
        keyC = '\u8440'
        keyB = '\u1fe3'
    }

    private fun initBytes() {
        // Called first from init, before the keys are assigned.
        encodedBytes = byteArrayOf()
        keyOffset = 52
    }
}
