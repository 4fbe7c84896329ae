/*
 * Supplies TrimMemory as a Function0: invoke calls createTrimMemory, which wraps a
 * TrimMemorySource from DependencyResolver. When none is registered, it throws CaptureException,
 * with a message built from the type's simple name and text from decodeString. decodeString
 * processes its input in char pairs through 16 rounds, mixing each half with the four key chars
 * and passing through a reflectively loaded four-int method cached in
 * ReflectionLoader.methodCache. init must run initChars and set encodedBytes before decoding,
 * because the keys and table are read from shared object state.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import java.nio.charset.Charset

internal object TrimMemoryFactory : Function0<TrimMemory> {

    /**
     * key3 and the other three key chars are zero until initChars runs from init; key0 and key2
     * feed the mixing terms, and key1 and key3 go to the reflective call.
     */
    @JvmStatic
    private var key3: Char = '\u0000'

    // Decodes the string two characters at a time, with 16 Feistel-style rounds per pair
    private fun decodeString(s: String?, length: Int, out: Array<Any?>) {
        // s must be non-null and have even length, because each pass reads the char at position +
        // 1.
        val cs = s!!.toCharArray()
        val cursor = BlockCursor()
        val result = CharArray(cs.size)
        cursor.position = 0
        val pair = CharArray(2)
        while (true) {
            var position = cursor.position
            if (position >= cs.size) {
                // result has the full input size but is returned cut to length chars, so length
                // must not exceed cs.size.
                out[0] = String(result, 0, length)
                return
            }
            tickA = (tickB + 93) % 128
            pair[0] = cs[position]
            position++
            pair[1] = cs[position]
            // 58224 is 16 × 40503 mod 65536; after 16 decrements sum is -589824, a multiple of
            // 65536.
            var sum = 58224
            var round = 0
            while (round < 16) {
                tickA = (tickB + 19) % 128
                val right = pair[1]
                val left = pair[0]
                // The key term keeps only the low 16 bits of key0 xor the constant, because toChar
                // drops the upper bits.
                val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (key0.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                // ushr shifts in zeros, and left.code is never negative, so this is a plain divide
                // by 32.
                val shifted = left.code ushr 5
                val firstKey = key1
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = firstKey.code
                    args[2] = shifted
                    args[1] = mixed
                    // Argument order is right half, mixed term, shifted left half, then key1; the
                    // returned char becomes the new right half.
                    args[0] = right.code
                    var method = ReflectionLoader.methodCache.get(-307286167)
                    if (method == null) {
                        val classId = TextUtils.getCapsMode("", 0, 0) + 3261
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val cls = ReflectionLoader.loadClass(
                            classId,
                            61 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                            (59900 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        method = cls.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        ReflectionLoader.methodCache.put(-307286167, method)
                    }
                    pair[1] = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val newLeft = pair[0]
                val newRight = pair[1]
                // Second half-round swaps roles: it mixes the new right half with key2 and feeds
                // key3 to update the left half.
                val mixed2 = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (key2.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                val shifted2 = newRight.code ushr 5
                val secondKey = key3
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = secondKey.code
                    args[2] = shifted2
                    args[1] = mixed2
                    args[0] = newLeft.code
                    // Shares its cache key with the first half-round, so the Method cached there
                    // is found here.
                    var method = ReflectionLoader.methodCache.get(-307286167)
                    if (method == null) {
                        val classId = 3261 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val variant = 59 - KeyEvent.getModifierMetaStateMask().toByte()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionLoader.loadClass(
                            classId,
                            variant,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 59898).toChar()
                        ) as Class<*>
                        method = cls.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        ReflectionLoader.methodCache.put(-307286167, method)
                    }
                    pair[0] = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sum -= 40503
                round++
            }
            val index = cursor.position
            // The pair is stored at the cursor's current position before the cursor is advanced,
            // keeping output aligned with input.
            result[index] = pair[0]
            result[index + 1] = pair[1]
            // Advances the cursor
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                var method = ReflectionLoader.methodCache.get(-1228853181)
                if (method == null) {
                    val classId: Int = AndroidCharacter.getMirror('0').code + 719
                    val pointLength = PointF.length(0f, 0f)
                    val cls = ReflectionLoader.loadClass(
                        classId,
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 59,
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    // With these arguments, size is 1 and value is 98, so the name is built
                    // without reading encodedBytes.
                    decodeBytes(zero.toShort(), zero, (zero - 1).toByte(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ReflectionLoader.methodCache.put(-1228853181, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
    }

    // Derives a method name from the byte table
    private fun decodeBytes(
        s: Short,
        b: Byte,
        b2: Byte,
        os: Array<Any?>
    ) {
        // b = 0 gives size 1, and each step of negative b adds two bytes; a positive b gives a
        // negative size and throws NegativeArraySizeException.
        val size = 1 - b * 2
        var value = 98 - s * 4
        var source = b2 + 4
        val bs = encodedBytes
        val result = ByteArray(size)
        val last = size - 1
        var index: Int
        if (bs == null) {
            value += last
            index = 0
        } else {
            index = 0
        }
        while (true) {
            // The first byte is written before any table read; later reads start at
            // encodedBytes[b2 + 5] because source is pre-incremented.
            result[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                os[0] = String(result, Charset.forName("ISO-8859-1"))
                return
            }
            source++
            value += bs!![source]
            index = next
        }
    }

    @JvmStatic
    private var key2: Char = '\u0000'
    @JvmStatic
    private var key1: Char = '\u0000'
    @JvmStatic
    private var key0: Char = '\u0000'

    /**
     * Fills the four key chars that every decodeString round reads; decoding before this runs
     * would use zero keys.
     */
    private fun initChars() {
        key3 = '\u903a'
        key2 = '\u75b2'
        key0 = '\u8c89'
        key1 = '\u1c5a'
    }

    @JvmStatic
    private var tickB: Int = 0

    @JvmStatic
    private var encodedBytes: ByteArray? = null
    @JvmStatic
    private var tickA: Int = 0

    fun createTrimMemory() : TrimMemory {
        val o = DependencyResolver.resolveOrNull(TrimMemorySource::class)
        if (o != null) {
            return TrimMemory(o as TrimMemorySource)
        }
        val str: String? = TrimMemorySource::class.simpleName
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // i is 28 when elapsedRealtime is positive and 29 when it is zero.
        val i = 29 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
        val os = arrayOfNulls<Any>(1)
        decodeString("", i, os)
        val str2 = os[0] as String
        throw CaptureException(str + str2.intern())
    }

    @JvmStatic
    private var stateA: Int = 0
    @JvmStatic
    private var stateB: Int = 0

    /**
     * Runs after all property initializers above it, so the counters and keys set here stick.
     */
    init {
        initEncodedBytes()
        tickA = 0
        tickB = 1
        stateA = 0
        stateB = 1
        initChars()
        stateA = (stateB + 81) % 128
    }

    override fun invoke(): TrimMemory {
        // With stateB at 1 from init, counter and next are both 96 and even, so the resolved
        // TrimMemory is returned.
        val counter = stateB + 95
        stateA = counter % 128
        if (counter % 2 == 0) {
            val memory = createTrimMemory()
            val next = stateB + 95
            stateA = next % 128
            if (next % 2 == 0) {
                return memory
            }
            throw NullPointerException()
        }
        createTrimMemory()
        throw NullPointerException()
    }

    const private val mask = 94
}
