/*
 * Adds an expiry claim to a caller's map and passes it, with a value fetched from a ValueProvider,
 * to JwtEncoder.encode. The claim name is built at runtime by decode, which runs each char of a
 * prepared buffer through methods looked up by reflection and kept in ReflectionCache. The init
 * block must set the tables and seed before its first decode, since decode reads seed and
 * decodeBytes reads keyBytes. The counter and state fields are shared, unsynchronised, and updated
 * modulo 128 by several methods.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.Calendar
import kotlin.math.sign

object ExpiringPayloadEncoder : JwtEncoder() {
    /**
     * Read by decodeBytes as successive increments to its running byte value; set by initTables.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    /**
     * Mixed into DecodeState.prepare and passed as the third argument of every reflective char
     * call.
     */
    private var seed = 0L
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0
    private val sentinel: String

    init {
        initTables()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initSeed()
        // Shifting by 16 leaves 0 for small velocities, so a velocity of 50 gives length 1.
        val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1
        val arrayOfObject = arrayOfNulls<Any>(1)
        decode("", length, arrayOfObject)
        sentinel = (arrayOfObject[0] as String).intern()
        val step = stateA + 117
        stateB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    internal fun initSeed() {
        seed = 969669867860737549L
    }

    @JvmStatic
    internal fun initTables() {
        keyBytes = ByteArray(0)
        keySeed = 80
    }

    /**
     * Writes its result into paramArrayOfObject[0] instead of returning it; the first four
     * prepared chars act as a key and are dropped from the output.
     */
    private fun decode(paramString: String, paramInt1: Int, paramArrayOfObject: Array<Any?>) {
        val arrayOfChar = paramString.toCharArray()
        val firstStep = counterB + 59
        counterA = firstStep % 128
        val state = DecodeState()
        val arrayOfChar2 = DecodeState.prepare(seed xor 0x6816e5e238159b44L, arrayOfChar, paramInt1)

        // Start after the four key chars, which are reused below through index % 4.
        state.position = 4
        val secondStep = counterB + 117
        counterA = secondStep % 128
        // Each char is transformed by a reflectively loaded method; the second call moves the position on.
        while (state.position < arrayOfChar2.size) {
            val index = state.position
            // Zero-based output index: position 6 gives offset 2.
            state.offset = index - 4
            // Position 5, for example, is xored with the key char at 1.
            val mixed = (arrayOfChar2[index].code xor arrayOfChar2[index % 4].code).toLong()
            val arguments = arrayOf<Any?>(mixed, state.offset.toLong(), seed)
            try {
                val cache = ReflectionCache.methodCache
                var charMethod = cache[1615051288]
                // Looked up once, then reused from the shared cache under this fixed id.
                if (charMethod == null) {
                    val elapsed = SystemClock.elapsedRealtime()
                    val localClass = ReflectionCache.loadClass(
                        480 - elapsed.sign,
                        101 - AndroidCharacter.getMirror('0').code,
                        (23105 - TextUtils.getCapsMode("", 0, 0)).toChar()
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameHolder)
                    val methodName = nameHolder[0] as String
                    val longClass = Long::class.java
                    charMethod = localClass.getMethod(methodName, longClass, longClass, longClass)
                    cache[1615051288] = charMethod
                }
                // The method receives the mixed char, its offset and the seed, and returns the
                // decoded char.
                val decodedChar = (charMethod as Method).invoke(null, *arguments) as Char
                arrayOfChar2[index] = decodedChar

                var advanceMethod = cache[1760779253]
                if (advanceMethod == null) {
                    val floatValue = TypedValue.complexToFloat(0)
                    val floatSign = if (floatValue > 0.0f) 1 else if (floatValue == 0.0f) 0 else -1
                    advanceMethod = (ReflectionCache.loadClass(
                        floatSign + 152,
                        ImageFormat.getBitsPerPixel(0) + 44,
                        (59470 - ImageFormat.getBitsPerPixel(0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1760779253] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Reflective calls wrap thrown exceptions, so the underlying cause is rethrown
                // when there is one.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        // A prepared buffer of exactly four chars yields an empty string.
        paramArrayOfObject[0] = String(arrayOfChar2, 4, arrayOfChar2.size - 4)
    }

    @JvmStatic
    fun encodeWithExpiry(paramMap: MutableMap<String, Any>, paramString: String, paramProvider: ValueProvider): String? {
        val firstStep = stateA + 9
        stateB = firstStep % 128
        val str2 = resolveValue(paramProvider, paramString)
        val length = (ViewConfiguration.getTouchSlop() shr 8) + 1
        val arrayOfObject = arrayOfNulls<Any>(1)
        decode("", length, arrayOfObject)
        paramMap[(arrayOfObject[0] as String).intern()] = expiryEpochSeconds()
        val result = JwtEncoder.encode(str2, paramMap)
        val secondStep = stateB + 93
        stateA = secondStep % 128
        return result
    }

    private fun resolveValue(paramProvider: ValueProvider, paramString: String): String {
        // The request always uses ValueSource.DEFAULT.
        var result = paramProvider.provide(ValueRequest(paramString, ValueSource.DEFAULT))
        if (result == null) {
            val step = stateB + 25
            stateA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // A null from the provider falls back to an empty string.
            result = ""
        }
        return result
    }

    private fun expiryEpochSeconds(): Long {
        val firstStep = stateA + 65
        stateB = firstStep % 128
        val localCalendar = Calendar.getInstance()
        // Ten minutes from now
        localCalendar.add(0x0c, 10)
        // Integer division truncates, so 5,999 ms becomes 5 seconds.
        val seconds = localCalendar.timeInMillis / 1000
        val secondStep = stateA + 85
        stateB = secondStep % 128
        if (secondStep % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return seconds
    }

    /**
     * Builds a string of paramByte3 * 2 + 1 bytes, starting at paramByte1 * 2 + 106 and adding
     * keyBytes entries from index 4 - paramInt2 * 3 onward. With all-zero arguments the length is
     * 1, so one byte is written and the table is never read.
     */
    private fun decodeBytes(
        paramByte1: Byte,
        paramInt2: Int,
        paramByte3: Byte,
        paramArrayOfObject: Array<Any?>
    ) {
        var value = paramByte1 * 2 + 106
        val length = paramByte3 * 2 + 1
        val table = keyBytes
        var tableIndex = 3 - paramInt2 * 3
        val arrayOfByte = ByteArray(length)
        val lastIndex = length - 1
        var index = 0
        if (table == null) {
            // Without a table, the start value comes from the index arithmetic instead.
            value = tableIndex + lastIndex
        }
        while (true) {
            arrayOfByte[index] = value.toByte()
            // Incremented before the read below, so the first entry read is one past the starting
            // index.
            tableIndex++
            if (index == lastIndex) {
                // ISO_8859_1 maps each byte to one char, so the string has exactly length chars.
                paramArrayOfObject[0] = String(arrayOfByte, Charsets.ISO_8859_1)
                return
            }
            index++
            value += table!![tableIndex]
        }
    }
}
