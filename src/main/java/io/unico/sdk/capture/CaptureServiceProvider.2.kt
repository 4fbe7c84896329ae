package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

object CaptureServiceProvider {
    private var encodedBytes: ByteArray? = null
    private var seedValue: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var indexState: Int = 0
    private var maxEmsState: Int = 0
    private var displayHint: Int = 0
    private var drawableState: Int = 0
    private var offsetKey: Int = 0
    private var selfieBytes: ByteArray? = null
    private var shortTable: ShortArray? = null

    init {
        initEncodedBytes()
        stateA = 0
        stateB = 1
        indexState = 0
        maxEmsState = 1
        initKeys()
        val i = indexState + 91
        maxEmsState = i % 128
    }

    // Builds a string from the key tables; method lookups go through the shared reflection cache.
    private fun decodeString(
        lengthKey: Int,
        startIndex: Int,
        stateKey: Int,
        xorMask: Byte,
        delta: Short,
        result: Array<Any?>
    ) {
        val state = DecoderState()
        val builder = StringBuilder()
        val hint = displayHint

        var length: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = hint
            args[0] = lengthKey
            val cache = ReflectionCache.methods
            var method = cache[-1088808784]
            if (method == null) {
                val classOffset = 1151 - View.combineMeasuredStates(0, 0)
                val classLength = 62 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val type = ReflectionCache.loadClass(
                    classOffset,
                    classLength,
                    (15669 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                ) as Class<*>
                val first: Byte = 0
                val second: Byte = first
                val name = arrayOfNulls<Any>(1)
                decodeName(first, second.toShort(), second.toInt(), name)
                val methodName = name[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(2)
                parameterTypes[0] = Int::class.javaPrimitiveType
                parameterTypes[1] = parameterTypes[0]
                method = type.getMethod(methodName, *parameterTypes)
                cache.put(-1088808784, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val flag = if (length == -1) 1 else 0
        if (flag != 0) {
            val counter = stateA + 103
            stateB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            var bytes = selfieBytes
            if (bytes != null) {
                val size = bytes.size
                val mapped = ByteArray(size)
                for (index in 0 until size) {
                    val value = bytes[index]
                    val mappedValue = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionCache.methods
                        var method = cache[-420608873]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0) + 2838,
                                View.MeasureSpec.getMode(0) + 27,
                                (12529 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), (second - 5).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-420608873, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedValue
                }
                bytes = mapped
            }
            if (bytes != null) {
                val table = selfieBytes
                val keyValue = offsetKey
                val tableIndex: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = keyValue
                    args[0] = startIndex
                    val cache = ReflectionCache.methods
                    var method = cache[-1088808784]
                    if (method == null) {
                        val classOffset = 1151 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val classLength = TextUtils.indexOf("", '0', 0) + 63
                        val uptime = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 15668).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), second.toInt(), name)
                        val methodName = name[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(2)
                        parameterTypes[0] = Int::class.javaPrimitiveType
                        parameterTypes[1] = parameterTypes[0]
                        method = type.getMethod(methodName, *parameterTypes)
                        cache.put(-1088808784, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((table!![tableIndex].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                        (displayHint.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
            } else {
                length = ((shortTable!![startIndex + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()]
                    .toLong() xor 0x24b86a7566065f57L).toInt().toShort() +
                        (displayHint.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                val counter2 = stateA + 93
                stateB = counter2 % 128
            }
        }

        if (length > 0) {
            val base = startIndex + length - 2 + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()
            val extra: Int
            if ((if (flag != 0) 12 else 85) != 85) {
                val counter = stateA + 35
                stateB = counter % 128
                extra = 1
            } else {
                extra = 0
            }
            state.position = base + extra
            val key = drawableState
            val appended = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = key
                args[1] = stateKey
                args[0] = state
                val cache = ReflectionCache.methods
                var method = cache[-773666553]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 2918,
                        28 - KeyEvent.getModifierMetaStateMask().toByte(),
                        (31082 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                    ) as Class<*>
                    val size = encodedBytes!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, size.toShort(), (size - 4).toByte().toInt(), name)
                    val methodName = name[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(4)
                    parameterTypes[0] = Any::class.java
                    parameterTypes[1] = Int::class.javaPrimitiveType
                    parameterTypes[2] = parameterTypes[1]
                    parameterTypes[3] = Any::class.java
                    method = type.getMethod(methodName, *parameterTypes)
                    cache.put(-773666553, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.current)
            state.previous = state.current

            var bytes = selfieBytes
            if (bytes != null) {
                val size = bytes.size
                val mapped = ByteArray(size)
                for (index in 0 until size) {
                    mapped[index] = (bytes[index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                }
                bytes = mapped
            }
            val useBytes = if (bytes != null) 1 else 0
            state.index = 1

            while (state.index < length) {
                if (useBytes != 0) {
                    val counter = stateA + 67
                    stateB = counter % 128
                    val previous: Char
                    val shifted: Int
                    if (counter % 2 == 0) {
                        val table = selfieBytes
                        val position = state.position
                        state.position = position + 0
                        val value = (table!![position] + 2645981833535577943L).toInt().toByte()
                        previous = state.previous
                        shifted = value - delta
                    } else {
                        val value = (selfieBytes!![state.position--].toLong() xor 0x24b86a7566065f57L)
                            .toInt().toByte()
                        previous = state.previous
                        shifted = value + delta
                    }
                    state.current = (previous.code + (shifted.toByte().toInt() xor xorMask.toInt())).toChar()
                } else {
                    val value = (shortTable!![state.position--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                    state.current =
                        (state.previous.code + ((value + delta).toShort().toInt() xor xorMask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.index++
            }
        }

        result[0] = builder.toString()
    }

    internal fun initKeys() {
        drawableState = -445797177
        displayHint = 1711693675
        offsetKey = 538255658
        selfieBytes = byteArrayOf()
    }

    @JvmStatic
    fun provide(): CaptureService {
        val i = maxEmsState + 57
        indexState = i % 128
        run lookup@{
            val service: Any?
            if (i % 2 == 0) {
                service = ServiceRegistry.find(CaptureService::class)
                if (service == null) {
                    return@lookup
                }
            } else {
                service = ServiceRegistry.find(CaptureService::class)
                val missing: Int
                val zero = 8 / 0
                missing = if (service != null) 0 else 1
                if (missing == 1) {
                    return@lookup
                }
            }
            if (service != null) {
                val counter = maxEmsState + 57
                indexState = counter % 128
                return service as CaptureService
            }
            val lengthKey = (ViewConfiguration.getTouchSlop() shr 8) + 53
            val uptime = SystemClock.uptimeMillis()
            val startIndex = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1175682686
            val stateKey = 2090077406 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val xorMask = (44 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte()
            val delta = (ViewConfiguration.getPressedStateDuration() shr 16).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(lengthKey, startIndex, stateKey, xorMask, delta, out)
            throw NullPointerException((out[0] as String).intern())
        }
        // No instance registered for the service type.
        val name = CaptureService::class.qualifiedName
        val lengthKey = -32 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val startIndex = -1175682574 - TextUtils.lastIndexOf("", '0', 0)
        val stateKey = 2090077328 - Gravity.getAbsoluteGravity(0, 0)
        val xorMask = (Drawable.resolveOpacity(0, 0) + 117).toByte()
        val delta = (TextUtils.lastIndexOf("", '0', 0) + 1).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeString(lengthKey, startIndex, stateKey, xorMask, delta, out)
        throw CaptureException(name + (out[0] as String).intern())
    }

    // Builds a method name from running sums over the encoded byte table.
    private fun decodeName(offset: Byte, seed: Short, halfLength: Int, result: Array<Any?>) {
        var value = seed + 105
        val source = encodedBytes
        var position = 3 - offset * 2
        val size = halfLength * 2 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        if (source == null) {
            value = position + last
            index = 0
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            position++
            val next = index + 1
            if (index == last) {
                result[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val step = source!![position]
            index = next
            value += step
        }
    }

    internal fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        seedValue = 64
    }
}
