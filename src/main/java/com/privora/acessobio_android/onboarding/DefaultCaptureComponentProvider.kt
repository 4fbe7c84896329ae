/*
 * Supplies the capture component when called as a zero-argument function. It returns a
 * DefaultCaptureComponent wrapped around the CaptureDependency registered in ServiceLocator, or it
 * throws a CaptureException. The exception text is the dependency's type name plus a message
 * rebuilt from key tables. decodeString gets the message's length and first character from methods
 * found reflectively, under names that decodeName builds, and then derives each later character
 * from the previous one and a table entry. Kotlin runs init on first access to the object, which
 * fills the key tables and the counters that invoke and decodeString read. Each method that is
 * found is kept in ReflectionCache.methods, so it is looked up only once.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureException

import io.unico.sdk.capture.CaptureComponent
import io.unico.sdk.capture.DefaultCaptureComponent
import io.unico.sdk.capture.CaptureDependency
import io.unico.sdk.capture.DecodeState
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0

// Builds the capture component from the registered dependency, or fails with a decoded message.
internal object DefaultCaptureComponentProvider : Function0<Any?> {
    /**
     * Table entries and the lengthSeed and index offsets are XORed with this key and cut to byte,
     * short or int wherever they feed arithmetic here.
     */
    private const val DECODE_KEY = 0x24b86a7566065f57L

    /**
     * Source bytes for decodeName; its size is also the seed for the name of the method that
     * yields the first character.
     */
    private var originalBuild: ByteArray? = null

    private var decodeBase = 0

    private var lengthSeed = 0

    private var dataSetIndex = 0

    private var index = 0

    /**
     * Byte table of character deltas. When it is null, the short table fractionDigits is read
     * instead, both for the length lookup and in the character loop.
     */
    private var separatorCount: ByteArray? = null

    private var fractionDigits: ShortArray? = null

    /**
     * cursor and originalIndices are only ever written. originalTable and maximum are only read
     * after init, so the branches they steer always go the same way.
     */
    private var cursor = 0

    private var originalTable = 0

    private var originalIndices = 0

    private var maximum = 0

    /**
     * With maximum set to 1, originalIndices becomes 34 % 128 = 34.
     */
    init {
        initKeyData()
        cursor = 0
        originalTable = 1
        originalIndices = 0
        maximum = 1
        refresh()
        val dataSetIndex1 = maximum + 33
        originalIndices = dataSetIndex1 % 128
    }

    override operator fun invoke(): Any {
        // maximum is assigned only in init, so public is 34, which is even, and this branch
        // returns the component or lets its CaptureException propagate.
        val public = +maximum + 33
        originalIndices = public % 128
        if (public % 2 == 0) {
            return drawUnmarkedSuperPieSlice()
        } else {
            drawUnmarkedSuperPieSlice()
            try {
                throw NullPointerException()
            } catch (thrown: Throwable) {
                throw thrown
            }
        }
    }

    // Decodes a message string from the key tables; the character count comes from a reflective lookup.
    private fun decodeString(lengthKey: Int, offset: Int, key: Int, mask: Byte, shift: Short, result: Array<Any?>) {
        // The reflective first-character call reads and writes this state, and the loop below
        // carries position, previous, current and count in it.
        val state = DecodeState()
        val builder = StringBuilder()
        val seed = lengthSeed
        // A reflective method taking the length key and lengthSeed returns the character count; -1
        // means the count must be read from the tables below.
        var length = try {
            val args = arrayOf<Any?>(lengthKey, seed)
            val methods = ReflectionCache.methods
            // The method is resolved once, from a class that ReflectionCache.loadClass returns and
            // a name that decodeName builds. It is then kept in ReflectionCache.methods so later
            // calls skip the lookup.
            var method = methods[-1088808784]
            if (method == null) {
                val minVolume = AudioTrack.getMinVolume()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val threadTime = SystemClock.currentThreadTimeMillis()
                val type = ReflectionCache.loadClass(
                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1151,
                    elapsedRealtime.compareTo(0L) + 61,
                    (15670 - threadTime.compareTo(-1L)).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(-1, 0, 0, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[-1088808784] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (thrown: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException, so the cause is thrown
            // instead and callers see the method's own exception; a failure without a cause is
            // thrown as it is.
            throw thrown.cause ?: thrown
        }
        val fromTable = length == -1
        if (fromTable) {
            var table = separatorCount
            if (table != null) {
                // originalTable never changes after init, so counter is 86 and step below is
                // always 60, which is even: every byte takes the second conversion path, and i
                // advances by one on each pass.
                val counter = originalTable + 85
                cursor = counter % 128
                val size = table.size
                val decoded = ByteArray(size)
                var i = 0
                while (i < size) {
                    val step = originalTable + 59
                    cursor = step % 128
                    if (step % 2 != 0) {
                        val value = table[i]
                        val converted = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods[-420608873]
                            if (method == null) {
                                val first = 2838 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                val second = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 27
                                val minVolume = AudioTrack.getMinVolume()
                                val type = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 12529).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(-1, 0, 5, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[-420608873] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        decoded[i] = converted
                        i *= 0
                        continue
                    }
                    // Each byte is widened to int and passed to a reflective int-to-byte method;
                    // the converted copy replaces table only inside this block.
                    val value = table[i]
                    val converted = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val methods = ReflectionCache.methods
                        var method = methods[-420608873]
                        if (method == null) {
                            val first = (ViewConfiguration.getPressedStateDuration() shr 16) + 2838
                            val second = Color.argb(0, 0, 0, 0) + 27
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionCache.loadClass(
                                first,
                                second,
                                (globalActionKeyTimeout.compareTo(0L) + 12528).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(-1, 0, 5, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[-420608873] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                    decoded[i] = converted
                    i++
                }
                table = decoded
            }
            if (table != null) {
                val source = separatorCount
                val offsetKey = index
                // The entry to read is found with the same two-int method that gave the length,
                // this time given offset and index.
                val position = try {
                    val args = arrayOf<Any?>(offset, offsetKey)
                    val methods = ReflectionCache.methods
                    var method = methods[-1088808784]
                    if (method == null) {
                        val first = TextUtils.lastIndexOf("", '0', 0) + 1152
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val type = ReflectionCache.loadClass(
                            first,
                            elapsedCpuTime.compareTo(0L) + 61,
                            (ImageFormat.getBitsPerPixel(0) + 15670).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(-1, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-1088808784] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (thrown: Throwable) {
                    throw thrown.cause ?: thrown
                }
                // The count is the table byte XORed with the key and cut to a byte, plus
                // lengthSeed XORed with the key, cut again to a byte, so it lies in -128..127.
                length = ((source!![position].toLong() xor DECODE_KEY).toInt().toByte() +
                        (lengthSeed.toLong() xor DECODE_KEY).toInt()).toByte().toInt()
            } else {
                // Without the byte table, the count comes from fractionDigits at offset plus the
                // keyed index, and the sum is cut to a short instead of a byte.
                length = ((fractionDigits!![offset + (index.toLong() xor DECODE_KEY).toInt()].toLong() xor DECODE_KEY)
                    .toInt().toShort() + (lengthSeed.toLong() xor DECODE_KEY).toInt()).toShort().toInt()
            }
        }
        // A count of zero or less skips decoding, and the result is an empty string.
        if (length > 0) {
            // position points at the top of the run, and the loop walks it downward. For example,
            // with offset plus the keyed index equal to 100 and length 5, the loop reads 103, 102,
            // 101 and 100. Each of those positions is one higher when the count came from the
            // table.
            state.position = offset + length - 2 + (index.toLong() xor DECODE_KEY).toInt() + (if (fromTable) 1 else 0)
            val positionKey = dataSetIndex
            // The call receives the state, key, dataSetIndex and the builder, and it must return a
            // StringBuilder; state.current, as the call leaves it, is appended as the first
            // character.
            val appended = try {
                val args = arrayOf<Any?>(state, key, positionKey, builder)
                val methods = ReflectionCache.methods
                var method = methods[-773666553]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        2917 - (Process.myTid() shr 22),
                        (ViewConfiguration.getTouchSlop() shr 8) + 29,
                        ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 31083).toChar()
                    ) as Class<*>
                    val nameLength = originalBuild!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 0, nameLength, name)
                    method = type.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    methods[-773666553] = method
                }
                (method as Method).invoke(null, *args)
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
            (appended as StringBuilder).append(state.current)
            state.previous = state.current
            var table = separatorCount
            // Only whether separatorCount is null matters here: a byte table makes the loop read
            // bytes; otherwise it reads the short table.
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (i in 0 until size) {
                    decoded[i] = (table[i].toLong() xor DECODE_KEY).toInt().toByte()
                }
                table = decoded
            }
            val useTable: Boolean
            if (table != null) {
                val counter = originalTable + 109
                cursor = counter % 128
                useTable = true
            } else {
                useTable = false
            }
            state.count = 1
            // Each later character is the previous one plus (entry + shift) XORed with mask, with
            // the sum cut to byte or short first. For example, previous 'A' (65), entry 5, shift 2
            // and mask 1 give 7 xor 1 = 6, which yields 'G' (71). The loop runs length - 1 times,
            // so together with the first character the string has exactly length characters.
            while (state.count < length) {
                if (useTable) {
                    val value = (separatorCount!![state.position--].toLong() xor DECODE_KEY).toInt().toByte()
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (fractionDigits!![state.position--].toLong() xor DECODE_KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        result[0] = builder.toString()
    }

    private fun drawUnmarkedSuperPieSlice(): CaptureComponent {
        // A registered dependency is wrapped in DefaultCaptureComponent and returned; the message
        // is built only on the failure path.
        val dependency = ServiceLocator.getOrNull(CaptureDependency::class)
        if (dependency != null) {
            val adapter = dependency as CaptureDependency
            return DefaultCaptureComponent(adapter)
        }
        val typeName = CaptureDependency::class.simpleName
        // Each argument is a fixed number adjusted by a platform value's sign or by its high bits.
        val lengthKey = (KeyEvent.getMaxKeyCode() shr 16) - 98
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val offset = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) - 739025581
        val key = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 650201008
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val mask = (packedPosition.compareTo(0L) + 99).toByte()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val shift = (46 - elapsedRealtime.compareTo(0L)).toShort()
        val message = arrayOfNulls<Any>(1)
        decodeString(lengthKey, offset, key, mask, shift, message)
        // The exception text starts with the dependency's simple class name, followed by the
        // decoded message, interned.
        throw CaptureException(typeName + (message[0] as String).intern())
    }

    // Builds a short name from the key bytes; each byte becomes one character.
    private fun decodeName(start: Int, halfLength: Short, seed: Byte, result: Array<Any?>) {
        // Builds halfLength * 2 + 1 bytes. The first is seed + 105, and each next byte adds the
        // following source byte, reading from start + 5. For example, halfLength 1 and start -1
        // give three bytes: seed + 105, then plus source[4], then plus source[5]. Every call here
        // passes halfLength 0, so only one byte is written and source is not read.
        var value = seed + 105
        var position = start + 4
        val source = originalBuild
        val size = halfLength * 2 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var written: Int
        // With no source, the first value is also raised by start + 4, and source!! throws
        // NullPointerException for any name longer than one byte.
        if (source == null) {
            written = 0
            value = position + value
        } else {
            written = 0
        }
        while (true) {
            position++
            bytes[written] = value.toByte()
            val next = written + 1
            if (written == last) {
                // Each byte is taken as a character with a zero high byte.
                result[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val current = source!![position]
            written = next
            value = current + value
        }
    }

    /**
     * Fills the source for decodeName; init calls this before refresh.
     */
    private fun initKeyData() {
        originalBuild = ByteArray(0)
        decodeBase = 128
    }

    /**
     * Sets the seeds that decodeString XORs with DECODE_KEY, the dataSetIndex passed to the
     * first-character method, and the byte table.
     */
    private fun refresh() {
        dataSetIndex = -1086789849
        lengthSeed = 1711693609
        index = 1242233983
        separatorCount = ByteArray(0)
    }
}
