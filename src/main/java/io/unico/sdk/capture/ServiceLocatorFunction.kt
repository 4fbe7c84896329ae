/*
 * Looks up the ServiceLocatorDependency in ServiceRegistry and wraps it in a
 * ServiceLocatorResultImpl. When none is registered, it builds a message suffix through decrypt
 * and throws CaptureException with the dependency's qualified name in front. The init block has to
 * run the init helpers first, because decrypt and decodeString read keyChars, keyOffset,
 * dataOffset and encryptedBytes, which those helpers set. decrypt finds its helper methods by
 * reflection and caches each Method in ReflectionCache.methods under a fixed int key; decodeString
 * supplies the method names.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Reflection

/**
 * Implements () -> Any, so the object itself can be passed wherever a parameterless producer is
 * expected; invoke delegates to resolve.
 */
internal object ServiceLocatorFunction : () -> Any {
    /**
     * Starts true and is never reassigned, so decrypt always takes the byte-input branch.
     */
    private var useByteInput: Boolean = true
    private var stateStep: Int = 0
    private var dataOffset: Int = 0
    private var invokeCounter: Int = 0
    private var keyOffset: Int = 0
    private var keyChars: CharArray? = null
    /**
     * Never reassigned, so the int-array branch guarded by !useCharInput is not reached.
     */
    private var useCharInput: Boolean = true
    private var stateIndex: Int = 0
    private var encryptedBytes: ByteArray? = null
    private var invokeSeed: Int = 0

    /**
     * The order matters: the init helpers fill the fields that decrypt and decodeString read, and
     * they must be set before resolve can run.
     */
    init {
        initDataOffset()
        initStateIndex()
        initStateStep()
        invokeCounter = 0
        invokeSeed = 1
        initKeyChar()
        initKeyOffset()
        // invokeSeed is 1 here, so invokeCounter becomes 28.
        val seed = invokeSeed + 27
        invokeCounter = seed % 128
    }

    /**
     * Nothing outside init assigns invokeSeed, so it stays 1. nextSeed is therefore 114, which is
     * even, and the result is returned; the throw below needs an odd nextSeed.
     */
    override fun invoke(): Any {
        val seed = invokeSeed + 73
        invokeCounter = seed % 128
        // If resolve throws CaptureException, the exception propagates and the counter update
        // after it does not happen.
        val result = resolve()
        val nextSeed = invokeSeed + 113
        invokeCounter = nextSeed % 128
        if (nextSeed % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Returns the registered dependency wrapped in a result, or fails with CaptureException when
     * the registry has none.
     */
    fun resolve(): ServiceLocatorResult {
        val service = ServiceRegistry.find(ServiceLocatorDependency::class)
        if (service != null) {
            // A find result of any other type fails here with ClassCastException.
            return ServiceLocatorResultImpl(service as ServiceLocatorDependency)
        }
        val className = ServiceLocatorDependency::class.qualifiedName
        // Color.green(0) is 0, so offset is 127; decrypt adds it to each input byte to index the
        // key table.
        val offset = Color.green(0) + 127
        // A one-slot array serves as decrypt's out-parameter, and arr[0] holds the decoded String
        // afterwards.
        val arr = arrayOfNulls<Any>(1)
        decrypt(
            null, null, offset,
            "",
            arr
        )
        // intern returns the canonical pooled instance of the decoded suffix before it is appended
        // to the class name.
        throw CaptureException(className + (arr[0] as String).intern())
    }

    /**
     * Sets stateIndex, which decrypt later overwrites from stateStep as a running counter.
     */
    private fun initStateIndex() {
            stateIndex = 0
    }
    
    // Decodes a short obfuscated name from encryptedBytes into arr[0].
    private fun decodeString(stateStep: Short, dataByteCount: Byte, keyByte: Byte, arr: Array<Any?>) {
        // Each parameter feeds a linear formula: the first byte comes from stateStep, the output
        // length is 1 - 2*dataByteCount, and reading starts after 3 - 3*keyByte.
        var decodedByte = 118 - stateStep * 2
        // Only a dataByteCount of zero or less gives a positive length. Every caller in decrypt
        // passes 0, so the result is one byte long and the loop returns before it reads data.
        val length = 1 - dataByteCount * 2
        val data = encryptedBytes
        var dataIndex = 3 - keyByte * 3
        val arrayBuffer = ByteArray(length)
        var index = -1
        val lastIndex = length - 1
        // When encryptedBytes is null, the start byte is recomputed from the index values instead
        // of stateStep.
        if (data == null) {
            decodedByte = -lastIndex + dataIndex
            index = -1
        }
        // Each later byte is the previous one minus the next data byte, and dataIndex is
        // incremented before use, so reading starts at dataIndex + 1.
        while (true) {
            index++
            dataIndex++
            arrayBuffer[index] = decodedByte.toByte()
            if (index == lastIndex) {
                // ISO-8859-1 maps each byte to the char with the same unsigned code, so the output
                // has exactly one char per byte.
                arr[0] = String(arrayBuffer, Charsets.ISO_8859_1)
                return
            }
            decodedByte = -data!![dataIndex] + decodedByte
        }
    }
    
    private fun initStateStep() {
            stateStep = 1
    }
    
    /**
     * dataOffset sets the decodeString arguments that decrypt derives as dataOffset - 2, - 3 and -
     * 4, which are 2, 1 and 0 here.
     */
    private fun initDataOffset() {
            encryptedBytes = ByteArray(0)
            dataOffset = 4
    }
    
    /**
     * Decodes one of three inputs (bytes, ints or chars) into arr[0]. For each position it reads
     * the input in reverse, shifts it by offset, uses the result as an index into the translated
     * key table, and subtracts intValue.
     */
    private fun decrypt(
        inputInts: IntArray?,
        inputText: String?,
        offset: Int,
        inputBytesText: String?,
        arr: Array<Any?>
    ) {
        // ISO-8859-1 gives one byte per char for chars up to 0xFF, so inputBytes has the same
        // length as inputBytesText.
        val inputBytes = inputBytesText?.toByteArray(Charsets.ISO_8859_1)
        val inputChars: CharArray?
        if (inputText != null) {
            val step = stateStep + 63
            stateIndex = step % 128
            inputChars = inputText.toCharArray()
            if (step % 2 != 0) {
                26 / 0
            }
        } else {
            inputChars = null
        }
        // cursor carries position and length, and the reflected step helper receives it in each
        // loop below.
        val cursor = CipherCursor()
        var keys = keyChars
        // Each key char is replaced by the char that a reflected int-to-char helper returns for
        // it; an empty keyChars leaves the loop with nothing to do.
        if (keys != null) {
            val length = keys.size
            val decodedKeys = CharArray(length)
            for (i in 0 until length) {
                val keyChar = keys[i]
                val charValue: Char
                try {
                    val methods = ReflectionCache.methods
                    // The Method is looked up only once: class loading and decoding the name
                    // happen on a cache miss, and later calls reuse the cached entry.
                    var method = methods[-813560874]
                    if (method == null) {
                        val maximumFlingVelocity = 2233 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        val capsMode = 28 - TextUtils.getCapsMode("", 0, 0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            maximumFlingVelocity,
                            capsMode,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val first = (dataOffset - 2).toByte()
                        val second = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(first.toShort(), second, second, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-813560874] = method
                    }
                    charValue = (method as Method).invoke(null, keyChar.code) as Char
                } catch (e: Throwable) {
                    val throwableCause: Throwable? = e.cause
                    if (throwableCause != null) {
                        throw throwableCause
                    } else {
                        throw e
                    }
                }
                decodedKeys[i] = charValue
            }
            keys = decodedKeys
        }
        // intValue comes from keyOffset through a reflected int helper, is computed once per
        // decrypt call, and is subtracted from every output char.
        val intValue: Int
        try {
            val methods = ReflectionCache.methods
            var method = methods[45616011]
            if (method == null) {
                val colorValue = Color.argb(0, 0, 0, 0) + 1477
                val uptimeMillis = SystemClock.uptimeMillis()
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val cls = ReflectionCache.loadClass(
                    colorValue,
                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 33,
                    ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 63796).toChar()
                ) as Class<*>
                val first = (dataOffset - 3).toByte()
                val second = (first - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString(first.toShort(), second, second, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methods[45616011] = method
            }
            intValue = (method as Method).invoke(null, keyOffset) as Int
        } catch (e: Throwable) {
            val throwableCause: Throwable? = e.cause
            if (throwableCause != null) {
                throw throwableCause
            } else {
                throw e
            }
        }
        // stateStep is updated from stateIndex here, which feeds the parity check on later calls.
        if (useByteInput) {
            val step = stateIndex + 55
            stateStep = step % 128
            cursor.length = inputBytes!!.size
            val decoded = CharArray(cursor.length)
            cursor.position = 0
            // The loop never increments position itself; it ends only when the reflected call has
            // moved cursor.position up to cursor.length.
            while (true) {
                val position = cursor.position
                var length = cursor.length
                if (position >= length) {
                    arr[0] = String(decoded)
                    return
                }
                length--
                decoded[position] = (keys!![inputBytes[length - position] + offset].code - intValue).toChar()
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[1223217429]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2261 - KeyEvent.normalizeMetaState(0),
                            38 - android.os.Process.getGidForName(""),
                            Color.red(0).toChar()
                        ) as Class<*>
                        val first = (dataOffset - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(first.toShort(), first, first, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1223217429] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    val throwableCause: Throwable? = e.cause
                    if (throwableCause != null) {
                        throw throwableCause
                    } else {
                        throw e
                    }
                }
            }
        }
        // Unlike the other branches, this one subtracts offset from each int instead of adding it,
        // and it advances index itself.
        if (!useCharInput) {
            cursor.length = inputInts!!.size
            val decoded = CharArray(cursor.length)
            var index = 0
            while (true) {
                // The index is written to cursor and read back, so cursor.position always mirrors
                // the loop counter.
                cursor.position = index
                index = cursor.position
                var length = cursor.length
                if (index >= length) {
                    break
                }
                length--
                decoded[index] = (keys!![inputInts[length - index] - offset].code - intValue).toChar()
                index++
            }
            arr[0] = String(decoded)
            return
        }
        // This is reached only when useByteInput is false and useCharInput is true; inputChars
        // must then be non-null.
        cursor.length = inputChars!!.size
        val decoded = CharArray(cursor.length)
        cursor.position = 0
        while (true) {
            val position = cursor.position
            var length = cursor.length
            if (position >= length) {
                arr[0] = String(decoded)
                return
            }
            val step = stateIndex + 43
            stateStep = step % 128
            length--
            decoded[position] = (keys!![inputChars[length - position].code - offset].code - intValue).toChar()
            try {
                val methods = ReflectionCache.methods
                var method = methods[1223217429]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.getTrimmedLength("") + 2261,
                        ImageFormat.getBitsPerPixel(0) + 40,
                        (android.os.Process.getGidForName("") + 1).toChar()
                    ) as Class<*>
                    val first = (dataOffset - 4).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeString(first.toShort(), first, first, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[1223217429] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                val throwableCause: Throwable? = e.cause
                if (throwableCause != null) {
                    throw throwableCause
                } else {
                    throw e
                }
            }
        }
    }
    
    private fun initKeyChar() {
            keyChars = CharArray(0)
    }
    
    /**
     * keyOffset is passed as-is to the reflected helper that produces intValue.
     */
    private fun initKeyOffset() {
            keyOffset = 1717532594
    }
    
}
