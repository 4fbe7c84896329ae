/*
 * Supplies a DrawableState by resolving the registered CaptureDependency and wrapping it in
 * DefaultDrawableState; with none registered it throws a CaptureException whose text is the
 * dependency's simple name followed by what decodeChars produces. The object's init runs once,
 * before any call: init0, then the counters, then the key table. decodeChars maps the key table
 * through static int methods found by reflection and cached in ReflectionCache.methodCache, then
 * runs each pair of key words through sixteen rounds. decodeString builds those methods' names
 * from encodedBytes and keyOffset. The counters and rotating indices are shared mutable state,
 * stepped modulo 128 on each call.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Supplies a [DrawableState] built from the registered [CaptureDependency].
 */
object DependencyDrawableStateProvider : Function0<DrawableState> {

    /**
     * Bytes that decodeString subtracts, one by one, from its running value; init0 sets them.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Seed for decodeString: decodeChars passes it, or one less than it, as the byte arguments
     * that fix the first value and the lengths.
     */
    private var keyOffset: Int = 0
    /**
     * Source of the round keys; decodeChars reads it twice per call, once for its length and once
     * for the values themselves.
     */
    private var keyTable: IntArray? = null
    /**
     * The rotating indices are read and rewritten by decodeChars; their parity picks branches
     * there.
     */
    private var rotatingIndexA: Int = 0
    private var rotatingIndexB: Int = 0
    /**
     * The counters are read and rewritten by invoke, modulo 128.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0

    /**
     * init0 must run first, since decodeString reads keyOffset and encodedBytes; the last step
     * gives counterB = (0 + 51) % 128 = 51.
     */
    init {
        init0()                                                                      // filled keyOffset, encodedBytes
        rotatingIndexA = 0
        rotatingIndexB = 1
        counterA = 0
        counterB = 1
        initKeyTable()
        counterB = (counterA + 51) % 128
    }

    private fun initKeyTable() {
        keyTable = intArrayOf()
    }


    /**
     * Sum parity picks the path: after init, i = 51 + 117 = 168, counterA becomes 168 % 128 = 40,
     * and 168 is even, so the state is returned. On an odd sum it still calls createDrawableState,
     * then throws NullPointerException.
     */
    override fun invoke(): DrawableState {
        val i = counterB + 117
        counterA = i % 128
        if (i % 2 == 0) {
            return createDrawableState()
        }
        createDrawableState()
        throw NullPointerException()
    }

    fun createDrawableState(): DrawableState {
        // The cast is needed because the registry hands back an untyped value.
        val dependency = DependencyRegistry.resolve(CaptureDependency::class)
        if (dependency != null) {
            return DefaultDrawableState(dependency as CaptureDependency)
        }
        val name = CaptureDependency::class.simpleName
        val out = arrayOfNulls<Any>(1)
        // Process.getThreadPriority gives a value in -20..19; adding 20 gives 0..39, and shr 6
        // turns that into 0, so max_length is 28.
        decodeChars(intArrayOf(), 28 - ((Process.getThreadPriority(0) + 20) shr 6), out)
        throw CaptureException(name + (out[0] as String).intern())
    }

    /**
     * Fills an array of 1 + 3 × byte3 bytes, starting from byte1 + 107, and lowers each next byte
     * by encodedBytes[k], with k starting at 4 + 3 × byte2. With keyOffset 1, the callers pass 1,
     * 0, 0, which gives a one-byte array and k = 4.
     */
    private fun decodeString(
        byte1: Int,
        byte2: Byte,
        byte3: Byte,
        out: Array<Any?>
    ) {
        val arr = ByteArray(1 + (byte3 * 3))
        var i = 0
        var k = 3 + (byte2 * 3) + 1
        var b = byte1 + 107
        val bytes = encodedBytes
        // With no bytes present, the first value becomes the array size minus that value, and
        // reading starts one byte later.
        if (bytes == null) {
            b = -b + arr.size
            k++
        }
        // The first write comes before the size check, so the array always holds at least one
        // byte, and encodedBytes is read only for the second byte onward.
        do {
            arr[i] = b.toByte()
            if (++i == arr.size)
                break
            b += (-bytes!![k++])
        } while (true)
        // one char per byte, with a zero high byte
        out[0] = String(CharArray(arr.size) { (arr[it].toInt() and 0xff).toChar() })
    }

    // Decodes keys block by block: 16 Feistel rounds over the key table, then two final key words.
    private fun decodeChars(keys: IntArray, max_length: Int, out: Array<Any?>) {
        val tempState = CipherState()
        val tempBytes = CharArray(4)
        val result = CharArray(keys.size * 2)

        // First pass: maps each key-table entry through the reflected method cached under
        // 556071934. Of its result, only the length is used, to size roundKeys.
        val table = keyTable
        var checkedTable = table
        if (table != null) {
            val transformed = IntArray(table.size)
            for (position in table.indices) {
                val entry = table[position]
                transformed[position] = try {
                    var method = ReflectionCache.methodCache.get(556071934)
                    // The method is looked up once, from a class that ReflectionCache.loadClass
                    // returns for arguments built from platform calls and a name from
                    // decodeString; later entries and calls take it from the cache.
                    if (method == null) {
                        val classId = 1995 - KeyEvent.keyCodeFromString("")
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            classId,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 27,
                            (51863 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val b = keyOffset.toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, b1, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(556071934, method)
                    }
                    (method as Method).invoke(null, entry) as Int
                } catch (e: Throwable) {
                    // Rethrows the exception raised inside the invoked method rather than the
                    // reflection wrapper, and the wrapper itself when it has no cause.
                    throw e.cause ?: e
                }
            }
            checkedTable = transformed
        }

        val length = checkedTable!!.size
        val roundKeys = IntArray(length)
        val schedule = keyTable
        var transformedSchedule = schedule
        if (schedule != null) {
            // Second pass: with rotatingIndexB = 1, i1 = 102, so rotatingIndexA = 102, index
            // starts at 0 (102 is even), and rotatingIndexB becomes (102 + 57) % 128 = 31.
            val i1 = rotatingIndexB + 101
            var i2 = i1 % 128
            rotatingIndexA = i2
            val size = schedule.size
            val transformed = IntArray(size)
            var index = if (i1 % 2 == 0) 0 else 1
            i2 += 57
            rotatingIndexB = i2 % 128
            // Each entry's branch is chosen by the parity of rotatingIndexA + 125; only the odd
            // branch moves index forward.
            while (index < size) {
                val i5 = rotatingIndexA + 125
                rotatingIndexB = i5 % 128
                val entry = schedule[index]
                if (i5 % 2 == 0) {
                    transformed[index] = try {
                        var method = ReflectionCache.methodCache.get(556071934)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 1995,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 27,
                                (51862 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            ) as Class<*>
                            val b = keyOffset.toByte()
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(b.toInt(), b1, b1, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(556071934, method)
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index += 0
                } else {
                    transformed[index] = try {
                        var method = ReflectionCache.methodCache.get(556071934)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.loadClass(
                                elapsedRealtime.sign + 1994,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 27,
                                (51862 - ImageFormat.getBitsPerPixel(0)).toChar()
                            ) as Class<*>
                            val b = keyOffset.toByte()
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(b.toInt(), b1, b1, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(556071934, method)
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
            }
            transformedSchedule = transformed
        }
        // Copies only as many transformed entries as the first pass counted.
        System.arraycopy(transformedSchedule!!, 0, roundKeys, 0, length)

        tempState.index = 0
        // Nothing in this method steps tempState.index; tempState is handed to the reflected calls
        // instead.
        while (tempState.index < keys.size) {
            var position = tempState.index
            val word = keys[position]
            // Each 32-bit key word is split into its high and low 16-bit chars, so two consecutive
            // words form the left and right halves.
            tempBytes[0] = (word shr 16).toChar()
            tempBytes[1] = word.toChar()
            tempBytes[2] = (keys[position + 1] shr 16).toChar()
            position++
            tempBytes[3] = keys[position].toChar()
            tempState.left = (tempBytes[0].code shl 16) + tempBytes[1].code
            tempState.right = (tempBytes[2].code shl 16) + tempBytes[3].code
            // The round keys are permuted before and after each block, so every block sees a
            // different order.
            CipherState.permuteKeys(roundKeys)
            for (round in 0 until 16) {
                // Each round xors left with roundKeys[round], mixes it, and combines it through
                // the reflected four-argument method; right then takes the result. Since the final
                // step also reads indices 16 and 17, roundKeys needs at least 18 entries.
                tempState.left = tempState.left xor roundKeys[round]
                val mixed = CipherState.roundFunction(tempState.left)
                val value = try {
                    var method = ReflectionCache.methodCache.get(1314769320)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2105 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            View.combineMeasuredStates(0, 0) + 39,
                            View.MeasureSpec.getMode(0).toChar()
                        ) as Class<*>
                        val b = (keyOffset - 1).toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, b1, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(1314769320, method)
                    }
                    (method as Method).invoke(null, tempState, mixed, tempState, tempState) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                tempState.left = tempState.right
                tempState.right = value
            }
            val k = tempState.left
            val v1 = tempState.right
            // The halves come out swapped: the new right is left xor roundKeys[16], and the new
            // left is right xor roundKeys[17].
            val newRight = k xor roundKeys[16]
            tempState.right = newRight
            val newLeft = v1 xor roundKeys[17]
            tempState.left = newLeft
            tempBytes[0] = (newLeft ushr 16).toChar()
            tempBytes[1] = newLeft.toChar()
            tempBytes[2] = (newRight ushr 16).toChar()
            tempBytes[3] = newRight.toChar()
            CipherState.permuteKeys(roundKeys)
            val temp = tempState.index

            // The block whose index is i fills chars 2i through 2i + 3; for example, index 2 fills
            // chars 4 to 7, matching two key words per block.
            result[temp*2] = tempBytes[0];
            result[1 + temp*2] = tempBytes[1];
            result[2 + temp*2] = tempBytes[2];
            result[3 + temp*2] = tempBytes[3];
            try {
                var method = ReflectionCache.methodCache.get(-686089221)
                if (method == null) {
                    val length1 = PointF.length(0.0f, 0.0f)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    method = (ReflectionCache.loadClass(
                        (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 58,
                        47 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        (Drawable.resolveOpacity(0, 0) + 12587).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(-686089221, method)
                }
                (method as Method).invoke(null, tempState, tempState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first max_length chars become the output text.
        out[0] = String(result, 0, max_length)
    }

    private fun init0() {
        // Sets what decodeString reads; the object's init calls this before anything else.
        encodedBytes = byteArrayOf()
        keyOffset = 1
    }

}
