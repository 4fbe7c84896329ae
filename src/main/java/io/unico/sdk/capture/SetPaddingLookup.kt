/*
 * Returns the CaptureDependency held by DependencyRegistry, so the object can be passed wherever a
 * zero-argument function is expected. When nothing is registered, lookup builds an error message
 * with a keyed character routine and throws CaptureException. That routine gets its helper methods
 * by loading classes reflectively, naming each method with decodeBytes, and caching it by an
 * integer id. All state lives in the object's fields: the parity counters change modulo 128 on
 * each call, and the keys and byte data are set once during init.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

object SetPaddingLookup : Function0<CaptureDependency> {
    /**
     * Byte source for decodeBytes; after init it is an empty array, and its size also sets one
     * helper-name offset.
     */
    private var encryptedData: ByteArray? = null
    /**
     * Set to 246 by initData; only its low bits (and 0xb) seed the second helper-name offset.
     */
    private var seed: Int = 0
    private var keyChar: Char = '\u0000'
    private var keyInt: Int = 0
    private var keyLong: Long = 0L
    /**
     * decodeIndex and decodeStep advance modulo 128 on every decrypt call and every loop pass, and
     * their parity decides decrypt's guard.
     */
    private var decodeIndex: Int = 0
    private var decodeStep: Int = 0
    /**
     * Written by lookup and invoke; lastMaxEms is written only during init.
     */
    private var lastHint: Int = 0
    private var lastMaxEms: Int = 0

    /**
     * Each of the three keys is xored with this mask before it enters the per-character mix.
     */
    private const val KEY_MASK = -0x5bd676ffe12e407cL

    /**
     * initData must run before anything reads encryptedData, and initKeys must run before decrypt
     * uses the keys.
     */
    init {
        seed = 0
        initData()
        decodeIndex = 0
        decodeStep = 1
        lastHint = 0
        lastMaxEms = 1
        initKeys()
        // With lastHint at 0, step is 61, which is odd, so init completes and lastMaxEms becomes
        // 61.
        val step = lastHint + 61
        lastMaxEms = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    private fun initKeys() {
        keyChar = '\ubf84'
        keyInt = 517062532
        keyLong = -5390245707815365246L
    }

    // Resolves the registered instance; fails with the class name when none is registered.
    fun lookup(): CaptureDependency {
        lastHint = (lastMaxEms + 91) % 128
        // Only a non-null registry entry is returned; any other outcome goes to the error path
        // below.
        val instance = DependencyRegistry.getOrNull(CaptureDependency::class)
        if (instance != null) {
            lastHint = (lastMaxEms + 19) % 128
            return instance as CaptureDependency
        }
        val name = CaptureDependency::class.simpleName
        // Both platform calls return 0 for zero input, so idx is 0 and mask is the char with code
        // 49236.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
        val mask = (Color.green(0) + 49236).toChar()
        val out = arrayOfNulls<Any>(1)
        decrypt("",
                "",
                "", measureSpec, mask, out)
        // The decoded suffix is appended to the class's simple name to form the exception message.
        throw CaptureException(name + (out[0] as String).intern())
    }

    override fun invoke(): CaptureDependency {
        // Because lastMaxEms stays at 61 after init, step is 66, which is even, so lookup's result
        // is returned.
        val step = lastMaxEms + 5
        lastHint = step % 128
        if (step % 2 == 0) {
            return lookup()
        }
        lookup()
        throw NullPointerException()
    }

    /**
     * Builds a string of 1 - 2*step bytes. The first byte is offset+117, and each later byte adds
     * the next entry of encryptedData, starting after index length+4. For example, a step of 0
     * gives a one-byte result and reads no data.
     */
    private fun decodeBytes(offset: Int, length: Byte, step: Short, out: Array<Any?>) {
        var next = offset + 117
        val size = 1 - step * 2
        val data = encryptedData
        var pos = length + 4
        val result = ByteArray(size)
        var i = 0
        if (data == null) {
            next = pos + size
        }
        while (true) {
            pos++
            val written = i + 1
            result[i] = next.toByte()
            if (written == size) {
                // Each byte becomes the char with the same code (0..255).
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = data!![pos]
            i = written
            next += delta
        }
    }

    /**
     * Produces one output char per key char. It needs data1 to be non-empty and salt to have at
     * least three chars, because it masks data char 0 and shifts salt char 2 by idx before the
     * loop.
     */
    private fun decrypt(data1: String, key: String, salt: String, idx: Int, mask: Char, out: Array<Any?>) {
        val saltChars = salt.toCharArray()
        // On the first call decodeStep becomes 17, decodeIndex becomes 34, and guard is 20, which
        // is even, so decoding proceeds.
        decodeStep = (decodeIndex + 17) % 128
        decodeIndex = (decodeStep + 17) % 128
        val keyChars = key.toCharArray()
        val guard = decodeStep + 3
        decodeIndex = guard % 128
        if (guard % 2 != 0) {
            data1.toCharArray()
            throw NullPointerException()
        }
        val dataChars = data1.toCharArray()
        decodeStep = (decodeIndex + 113) % 128

        // Shared with every reflective helper: they read and update index and current through it.
        val state = CipherState()
        val dataCopy = CharArray(dataChars.size)
        val saltCopy = CharArray(saltChars.size)

        System.arraycopy(dataChars, 0, dataCopy, 0, dataCopy.size)
        System.arraycopy(saltChars, 0, saltCopy, 0, saltCopy.size)

        dataCopy[0] = (dataCopy[0].code xor mask.code).toChar()
        saltCopy[2] = (saltCopy[2].code + idx).toChar()

        val out1 = CharArray(keyChars.size)
        state.index = 0
        while (state.index < out1.size) {
            decodeIndex = (decodeStep + 53) % 128
            val methodCache = ReflectionLoader.methodCache

            // Both indices come from helpers resolved reflectively and cached by id.
            val randomIndex: Int
            val j: Int
            try {
                var indexMethod = methodCache[1265898568]
                if (indexMethod == null) {
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val clazz = ReflectionLoader.loadClass(View.resolveSize(0, 0) + 2838,
                            KeyEvent.getDeadChar(0, 0) + 27,
                            (12528 - java.lang.Long.signum(packedPositionForChild)).toChar()) as Class<*>
                    val b: Byte = 3
                    val b1 = (b - 4).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, (b1 + 1).toByte().toShort(), nameOut)
                    indexMethod = clazz.getMethod(nameOut[0] as String, Any::class.java)
                    methodCache[1265898568] = indexMethod
                }
                randomIndex = (indexMethod as Method).invoke(null, state) as Int

                var jMethod = methodCache[744575383]
                if (jMethod == null) {
                    val clazz = ReflectionLoader.loadClass(TextUtils.indexOf("", "", 0) + 2749,
                            28 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            View.resolveSizeAndState(0, 0, 0).toChar()) as Class<*>
                    val b = (seed and 0xb).toByte()
                    val b1 = (b - 3).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, (b1 + 1).toByte().toShort(), nameOut)
                    jMethod = clazz.getMethod(nameOut[0] as String, Any::class.java)
                    methodCache[744575383] = jMethod
                }
                j = (jMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception, so the underlying cause is rethrown when
                // there is one.
                throw e.cause ?: e
            }

            // Data is read cyclically through its first four chars, so data1 needs at least four
            // chars once the key is that long.
            val arg5 = dataCopy[state.index % 4].code * 32718
            // randomIndex must fall inside salt, or this read fails.
            val arg6 = saltCopy[randomIndex].code
            try {
                var voidMethod = methodCache[199378119]
                if (voidMethod == null) {
                    val clazz = ReflectionLoader.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16) + 479,
                            53 - Color.green(0),
                            (23105 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()) as Class<*>
                    val b: Byte = 0
                    val b1 = (b - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, (b1 + 1).toByte().toShort(), nameOut)
                    voidMethod = clazz.getMethod(nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                    methodCache[199378119] = voidMethod
                }
                (voidMethod as Method).invoke(null, state, arg5, arg6)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val arg5b = dataCopy[j].code * 32718
            val arg6b = saltCopy[randomIndex].code
            val ch: Char
            try {
                var charMethod = methodCache[-2076049582]
                if (charMethod == null) {
                    val clazz = ReflectionLoader.loadClass(1925 - TextUtils.getCapsMode("", 0, 0),
                            42 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (KeyEvent.normalizeMetaState(0) + 22068).toChar()) as Class<*>
                    // Casting the size to Byte wraps once the data exceeds 127 bytes.
                    val b = encryptedData!!.size.toByte()
                    val b1 = (b - 5).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, (b1 + 1).toByte().toShort(), nameOut)
                    charMethod = clazz.getMethod(nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                    methodCache[-2076049582] = charMethod
                }
                ch = (charMethod as Method).invoke(null, arg5b, arg6b) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The helper's char replaces salt position j, and state.current replaces data position
            // j, so later passes read the updated arrays.
            saltCopy[j] = ch
            val k = state.current
            dataCopy[j] = k

            // xor chain over the key char and the masked keys
            val i = state.index
            // The long key enters whole, the int key's term is cut to 32 bits, and the char key's
            // term is cut to 16 bits before the xor.
            val mixed = k.code.toLong() xor keyChars[i].code.toLong() xor
                    (keyLong xor KEY_MASK) xor
                    (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
            // Only the low 16 bits of the mix survive as the output char.
            out1[i] = mixed.toInt().toChar()
            state.index = i + 1
        }

        out[0] = String(out1)
    }

    private fun initData() {
        // Must run before decrypt, which dereferences encryptedData with !! when it resolves the
        // char helper.
        encryptedData = ByteArray(0)
        seed = 246
    }
}
