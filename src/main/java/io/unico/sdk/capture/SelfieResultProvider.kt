/*
 * Returns a SelfieResult by looking up a CaptureDependency in DependencyRegistry and wrapping it
 * in DefaultSelfieResult; if none is registered it throws CaptureException, whose message is the
 * dependency's simple name followed by text built at run time by decodeLongs. The object's init
 * block sets encodedBytes, keyOffset and keyLong on first access, before any method runs, and the
 * decode helpers read these fields. decodeLongs turns each input character into a long through a
 * method looked up by reflection and cached in ReflectionCache.methodCache, then builds the output
 * string from those longs. The counter and index fields are each kept modulo 128, and their parity
 * picks the branch taken.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Supplies a [SelfieResult] built from the registered [CaptureDependency].
 */
object SelfieResultProvider : Function0<SelfieResult> {

    /**
     * Source bytes read by decodeString. init0 sets this to an empty array, so decodeString only
     * reaches into it when it must build more than one byte.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Only the low two bits are used (keyOffset and 3); they become decodeString's first argument
     * when resolving the method stored under cache key 1773614294.
     */
    private var keyOffset: Int = 0
    /**
     * Mixed into every decoded long: by XOR in one branch of decodeLongs and, in the other, by
     * multiplying by its integer quotient.
     */
    private var keyLong: Long = 0L
    /**
     * rotatingIndexA and rotatingIndexB are rewritten by decodeLongs on each pass, always as a sum
     * taken % 128, so both stay in 0..127.
     */
    private var rotatingIndexA: Int = 0
    private var rotatingIndexB: Int = 0
    /**
     * counterA and counterB also stay in 0..127, since every assignment after init takes % 128.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0

    /**
     * Runs once when the object is first accessed, so every field is set before invoke or
     * createSelfieResult can read it.
     */
    init {
        init0()                                                                      // filled keyOffset, encodedBytes
        rotatingIndexA = 0
        rotatingIndexB = 1
        counterA = 0
        counterB = 1
        initKeyLong()
        // With counterA at 0, this sets counterB to 109.
        counterB = (counterA + 109) % 128
    }

    private fun initKeyLong() {
        keyLong = -8061604780361062469L
    }


    /**
     * Implementing Function0 lets this object be passed wherever a () -> SelfieResult is expected;
     * the real work is done by createSelfieResult.
     */
    override fun invoke(): SelfieResult {
        val i = counterB + 71
        counterA = i % 128
        val selfie = createSelfieResult()
        // No code shown here changes counterB after init, so with counterB at 109 this gives i2 =
        // 146, which is even, and the result is returned.
        val i2 = counterB + 37
        counterA = i2 % 128
        if (i2 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return selfie
    }

    fun createSelfieResult(): SelfieResult {
        // A null result means no CaptureDependency is registered, and the method falls through to
        // the exception path.
        val dependency = DependencyRegistry.resolve(CaptureDependency::class)
        if (dependency != null) {
            return DefaultSelfieResult(dependency as CaptureDependency)
        }
        val name = CaptureDependency::class.simpleName
        val out = arrayOfNulls<Any>(1)
        // decodeLongs writes its result into the single slot of out.
        decodeLongs("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 15859, out)
        // intern returns the pooled instance of the decoded suffix before it is appended to the
        // type name.
        throw CaptureException(name + (out[0] as String).intern())
    }

    /**
     * Builds a string of length 1 - byte2 * 4. The first byte is byte1 + 103, and each following
     * byte subtracts the next element of encodedBytes from the running value, starting at index
     * byte3 + 5. When byte2 is 0 the length is 1, so the loop ends after writing one byte and
     * never reads encodedBytes.
     */
    private fun decodeString(
        byte1: Int,
        byte2: Byte,
        byte3: Int,
        out: Array<Any?>
    ) {
        val arr = ByteArray(1 - (byte2 * 4))
        var i = -1
        var k = 4 + byte3
        var b = byte1 + 103
        val bytes = encodedBytes
        // With no source array, the start value is reset from k and the array size instead of
        // byte1.
        if (bytes == null) {
            b = -(arr.size - 1) + k
            i = -1
        }
        do {
            k++;
            i++;
            arr[i] = b.toByte();
            if (i == arr.size - 1)
                break
            // Reached only when another byte is still needed, so a one-byte result never
            // dereferences bytes.
            b += (-bytes!![k]);
        } while (true)
        // one char per byte, with a zero high byte
        out[0] = String(CharArray(arr.size) { (arr[it].toInt() and 0xff).toChar() })
    }

    /**
     * Converts each char of keyStr into a long, then each long into a char of the result.
     * DecodeCursor carries the seed in key and the position in index. The loops never increment
     * cursor.index themselves; the index moves only through the method cached under key
     * 1323580577.
     */
    private fun decodeLongs(keyStr: String?, seed: Int, out: Array<Any?>) {
        val keyBytes: CharArray?
        if (keyStr != null) {
            val i = rotatingIndexB + 35
            rotatingIndexA = i % 128
            keyBytes = keyStr.toCharArray()
        } else {
            keyBytes = null
        }
        val cursor = DecodeCursor()
        cursor.key = seed
        // A null keyStr leaves keyBytes null, and this dereference throws NullPointerException.
        val length = keyBytes!!.size
        val tempBytes = LongArray(length)
        cursor.index = 0
        while (cursor.index < keyBytes.size) {
            val position = cursor.index
            val i = rotatingIndexA + 31
            rotatingIndexB = i % 128
            val code = keyBytes[position].code
            // The parity of rotatingIndexA + 31 picks the branch. Both branches resolve the same
            // two cached methods and differ only in how the loadClass arguments are computed and
            // how keyLong is applied.
            if (i % 2 != 0) {
                val value = try {
                    // The first lookup resolves the class through ReflectionCache.loadClass and
                    // the method name through decodeString, then caches the Method so later
                    // characters skip the lookup.
                    var method = ReflectionCache.methodCache.get(1773614294)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1150 - Process.getGidForName(""),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 62,
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 15669).toChar()
                        ) as Class<*>
                        val b = (keyOffset and 3).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, (b1 - 1).toByte().toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(1773614294, method)
                    }
                    (method as Method).invoke(null, code, cursor, cursor) as Long
                } catch (e: Throwable) {
                    // Reflective calls wrap target failures, so the cause is rethrown to let
                    // callers see the original exception.
                    throw e.cause ?: e
                }
                // The reflected result is XORed with keyLong, which is first XORed with a fixed
                // constant.
                tempBytes[position] = value xor (keyLong xor -0xde233876b0392e9L)
                try {
                    var method = ReflectionCache.methodCache.get(1323580577)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2589 - TextUtils.indexOf("", "", 0, 0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 28,
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, (b1 - 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val value = try {
                    var method = ReflectionCache.methodCache.get(1773614294)
                    if (method == null) {
                        val classId = 1199 - AndroidCharacter.getMirror('0').code
                        val length1 = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            classId,
                            62 - (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1),
                            (Color.alpha(0) + 15669).toChar()
                        ) as Class<*>
                        val b = (keyOffset and 3).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, (b1 - 1).toByte().toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(1773614294, method)
                    }
                    (method as Method).invoke(null, code, cursor, cursor) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Kotlin Long division truncates toward zero, so keyLong contributes only the
                // whole-number quotient as a multiplier.
                tempBytes[position] = value * (keyLong / -1000418723938669289L)
                try {
                    var method = ReflectionCache.methodCache.get(1323580577)
                    if (method == null) {
                        val classId = 2588 - TextUtils.lastIndexOf("", '0', 0)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            classId,
                            29 - globalActionKeyTimeout.sign,
                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, (b1 - 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Second pass: toInt keeps the low 32 bits of each long and toChar then keeps the low 16,
        // so only the bottom 16 bits reach the output.
        val result = CharArray(length);
        cursor.index = 0
        while (cursor.index < keyBytes.size) {
            val position = cursor.index
            val i = rotatingIndexA + 69
            rotatingIndexB = i % 128
            result[position] = (tempBytes[position].toInt().toChar());
            try {
                // Reuses the Method cached during the first pass. The lookup below runs only if
                // that pass had no characters to process.
                var method = ReflectionCache.methodCache.get(1323580577)
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = ReflectionCache.loadClass(
                        2590 - elapsedRealtime.sign,
                        29 - zoomControlsTimeout.sign,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                    ) as Class<*>
                    val b = 0.toByte()
                    val b1 = b
                    val name = arrayOfNulls<Any>(1)
                    decodeString(b.toInt(), b1, (b1 - 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(1323580577, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Output goes into out[0], matching the single-slot array that createSelfieResult passes
        // in.
        out[0] = String(result);
    }


    /**
     * Called first in the init block, before anything reads encodedBytes or keyOffset.
     */
    private fun init0() {
        encodedBytes = byteArrayOf()
        keyOffset = 189
    }


}
