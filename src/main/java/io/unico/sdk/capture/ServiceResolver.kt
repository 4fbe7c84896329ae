/*
 * Looks up the ServiceResolverDependency in ServiceRegistry and wraps it in a
 * ServiceResolverResultImpl. When none is registered, it builds a message suffix through decrypt
 * and throws CaptureException with the class name in front. decrypt runs a per-character loop that
 * keeps its state in a CipherState and two working key arrays, calls four reflected helpers whose
 * Methods are cached in ReflectionCache.methods, and feeds each step's result back into the keys.
 * The init helpers must run before decrypt, because it reads encryptedBytes, keyChar,
 * drawableState and bioSelfieKey.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Reflection

/**
 * Implements () -> Any, so the object can be passed as a parameterless producer; invoke delegates
 * to resolve.
 */
internal object ServiceResolver : () -> Any {
    private var drawableState: Int = 0
    private var dataOffset: Int = 0
    private var keyChar: Char = '\u0000'
    private var stateIndex: Int = 0
    private var encryptedBytes: ByteArray? = null
    private var bioSelfieKey: Long = 0
    private var stateStep: Int = 0
    private var invokeCounter: Int = 0
    private var invokeSeed: Int = 0

    /**
     * The init helpers set every field that decrypt reads. With invokeCounter at 0, seed is 53,
     * which is odd, so the throw is skipped and invokeSeed becomes 53.
     */
    init {
        initDataOffset()
        initStateIndex()
        initStateStep()
        invokeCounter = 0
        invokeSeed = 1
        initKeyChar()
        initDrawableState()
        initBioSelfieKey()
        val seed = invokeCounter + 53
        invokeSeed = seed % 128
        if (seed % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * invokeSeed stays 53 after init, so invokeCounter becomes 174 % 128 = 46 before the call and
     * 68 after it.
     */
    override fun invoke(): Any {
        val seed = invokeSeed + 121
        invokeCounter = seed % 128
        val result = resolve()
        val nextSeed = invokeSeed + 15
        invokeCounter = nextSeed % 128
        return result
    }

    /**
     * Returns the registered dependency wrapped in a result, or throws CaptureException whose
     * message starts with the qualified class name.
     */
    fun resolve(): ServiceResolverResult {
        val service = ServiceRegistry.find(ServiceResolverDependency::class)
        if (service != null) {
            return ServiceResolverResultImpl(service as ServiceResolverDependency)
        }
        val className = ServiceResolverDependency::class.qualifiedName
        // MeasureSpec.getMode(0) is 0, so count adds nothing to key char 2. Color.blue(0) is 0, so
        // bitmask is the char with code 36328.
        val count = View.MeasureSpec.getMode(0)
        val bitmask = (Color.blue(0) + 36328).toChar()
        val arr = arrayOfNulls<Any>(1)
        decrypt(
            "",
            "",
            "\u0000\u0000\u0000\u0000", count, bitmask, arr
        )
        throw CaptureException(className + (arr[0] as String).intern())
    }

    private fun initStateIndex() {
            stateIndex = 0
    }
    
    private fun initDrawableState() {
            drawableState = 242752434
    }
    
    // Decodes a short obfuscated name from encryptedBytes into arr[0].
    private fun decodeString(stateStep: Short, dataByteCount: Byte, keyShort: Short, arr: Array<Any?>) {
        // The length is 1 - 3*dataByteCount. Every caller passes 0, so the name is one byte long,
        // and keyShort alone picks that byte through keyShort + 117.
        val length = 1 - dataByteCount * 3
        val data = encryptedBytes
        var decodedByte = keyShort + 117
        var dataIndex = stateStep * 4 + 4
        val result = ByteArray(length)
        val lastIndex = length - 1
        var resultIndex = 0
        // When encryptedBytes is null, the start byte and read index are recomputed from
        // dataIndex.
        if (data == null) {
            val nextIndex = dataIndex + 1
            decodedByte = dataIndex - decodedByte
            dataIndex = nextIndex
        }
        while (true) {
            result[resultIndex] = decodedByte.toByte()
            if (resultIndex == lastIndex) {
                arr[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            resultIndex++
            val dataByte = data!![dataIndex]
            dataIndex++
            decodedByte += -dataByte
        }
    }

    
    private fun initStateStep() {
            stateStep = 1
    }
    
    private fun initDataOffset() {
            encryptedBytes = ByteArray(0)
            dataOffset = 227
    }
    
    /**
     * The first argument seeds the per-position key (keyCharEx), the second is the text to decode,
     * and the third seeds the key table (keyCharArrayArray). count and bitmask adjust one char in
     * each before the loop starts.
     */
    private fun decrypt(
        inputIntArrayStr: String?,
        inputCharSequenceStr: String?,
        outputCharArrayStr: String?,
        count: Int,
        bitmask: Char,
        arr: Array<Any?>
    ) {
        val keyCharArray: CharArray?
        if (outputCharArrayStr == null) {
            keyCharArray = null
        } else {
            // stateStep is 1 and is never reassigned, so step is 100, which is even, and the
            // parity branch is skipped.
            val step = stateStep + 99
            stateIndex = step % 128
            keyCharArray = outputCharArrayStr.toCharArray()
            if (step % 2 != 0) {
                55 / 0
            }
        }
        val encryptedCharArray = inputCharSequenceStr?.toCharArray()
        val inputIntArray: CharArray?
        if (inputIntArrayStr != null) {
            inputIntArray = inputIntArrayStr.toCharArray()
            val step = stateStep + 109
            stateIndex = step % 128
        } else {
            inputIntArray = null
        }
        // pageUp carries index and lastChar between this loop and the reflected helpers; the loop
        // reads lastChar after the helper calls.
        val pageUp = CipherState()
        // The arrays are working copies, so the caller's strings are untouched. keyCharEx needs at
        // least one element for index 0 and four for the index % 4 reads; keyCharArrayArray needs
        // at least three for index 2.
        val keyCharEx = CharArray(inputIntArray!!.size)
        val keyCharArrayArray = CharArray(keyCharArray!!.size)
        System.arraycopy(inputIntArray, 0, keyCharEx, 0, keyCharEx.size)
        System.arraycopy(keyCharArray, 0, keyCharArrayArray, 0, keyCharArrayArray.size)
        keyCharEx[0] = (keyCharEx[0].code xor bitmask.code).toChar()
        keyCharArrayArray[2] = (keyCharArrayArray[2].code + count).toChar()
        val keyCharExValue = CharArray(encryptedCharArray!!.size)
            pageUp.index = 0
            // One output char is produced per encrypted char, and pageUp.index is advanced only at
            // the end of each iteration.
            while (pageUp.index < keyCharExValue.size) {
                val step = stateStep + 121
                stateIndex = step % 128
                val keyCharExValueIndex: Int
                val stateKeyIndex: Int
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[1265898568]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            2838 - Color.blue(0),
                            28 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            (KeyEvent.getModifierMetaStateMask().toByte() + 12530).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 3, name)
                        method = cls.getMethod(name[0] as String, Any::class.java)
                        methods[1265898568] = method
                    }
                    // Selects which key-table char is fed to the next two helper calls.
                    keyCharExValueIndex = (method as Method).invoke(null, pageUp) as Int
                    var indexMethod = methods[744575383]
                    if (indexMethod == null) {
                        val maximumDrawingCacheSize = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2749
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.loadClass(
                            maximumDrawingCacheSize,
                            29 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 2, name)
                        indexMethod = cls.getMethod(name[0] as String, Any::class.java)
                        methods[744575383] = indexMethod
                    }
                    // Selects where this step's results are written back into both key arrays.
                    stateKeyIndex = (indexMethod as Method).invoke(null, pageUp) as Int
                } catch (e: Throwable) {
                    val throwableCause: Throwable? = e.cause
                    if (throwableCause != null) {
                        throw throwableCause
                    } else {
                        throw e
                    }
                }
                // Char codes go up to 65535, and 65535 * 32718 = 2144174130 still fits in an Int.
                val decryptedCharacter = keyCharEx[pageUp.index % 4].code * 32718
                val keyCharacter = keyCharArrayArray[keyCharExValueIndex]
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[199378119]
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 479,
                            53 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                            (View.resolveSize(0, 0) + 23105).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[199378119] = method
                    }
                    (method as Method).invoke(null, pageUp, decryptedCharacter, keyCharacter.code)
                } catch (e: Throwable) {
                    val throwableCause: Throwable? = e.cause
                    if (throwableCause != null) {
                        throw throwableCause
                    } else {
                        throw e
                    }
                }
                // Same scaling as above, but it uses the key char at stateKeyIndex instead of
                // index % 4.
                val keyCharArrayArrayDecryptedCharacter = keyCharEx[stateKeyIndex].code * 32718
                val nextKeyCharacter = keyCharArrayArray[keyCharExValueIndex]
                val charValue: Char
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[-2076049582]
                    if (method == null) {
                        val keyRepeatDelay = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1925
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.loadClass(
                            keyRepeatDelay,
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 41,
                            (22068 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, encryptedBytes!!.size.toByte().toShort(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[-2076049582] = method
                    }
                    charValue = (method as Method).invoke(
                        null,
                        keyCharArrayArrayDecryptedCharacter,
                        nextKeyCharacter.code
                    ) as Char
                } catch (e: Throwable) {
                    val throwableCause: Throwable? = e.cause
                    if (throwableCause != null) {
                        throw throwableCause
                    } else {
                        throw e
                    }
                }
                // The write-back is feedback: the chars stored here change the keys read in later
                // iterations, so outputs depend on every earlier position.
                keyCharArrayArray[stateKeyIndex] = charValue
                val lastChar = pageUp.lastChar
                keyCharEx[stateKeyIndex] = lastChar
                val position = pageUp.index
                // The Int, Char and final toChar conversions keep only the low 16 bits, so only
                // the low 16 bits of each masked field affect the output char.
                keyCharExValue[position] = ((lastChar.code xor encryptedCharArray[position].code).toLong()
                        xor (bioSelfieKey xor 0xa42989001ed1bf84UL.toLong())
                        xor (drawableState.toLong() xor 0xa42989001ed1bf84UL.toLong()).toInt().toLong()
                        xor (keyChar.code.toLong() xor 0xa42989001ed1bf84UL.toLong()).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // position was read before the write, so the increment comes from the same index
                // that was used for this char.
                pageUp.index = position + 1
            }
            // arr[0] receives the decoded text, with one char per input char.
            arr[0] = String(keyCharExValue)
    }
    
    private fun initKeyChar() {
            keyChar = '\ubf84'
    }
    
    /**
     * Used in decrypt only after an XOR with the same 64-bit constant applied to drawableState and
     * keyChar.
     */
    private fun initBioSelfieKey() {
            bioSelfieKey = -6617607543834165372L
    }
    
}
