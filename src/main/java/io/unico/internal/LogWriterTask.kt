/*
 * Takes queued log entries on a worker thread and appends each one as a single line to a log file,
 * building two pieces of every line with decode at run time. invoke hands control to
 * peeringThread, which blocks on EventLogger.logs until interrupted and writes, flushes and syncs
 * each entry behind a timestamp from EventLogger.dateFormat. decode rebuilds a string by calling
 * helpers that ReflectionCache loads and memoizes, and methodName builds the short method names
 * those lookups need. The parity and step counters are shared object state that invoke, decode and
 * peeringThread advance, and their values choose which guard branch runs.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.BufferedWriter
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.Method
import java.text.DateFormat
import java.util.Date

/**
 * As a () -> Unit the object can be passed directly as a task body, and a call keeps its caller
 * busy until the writing loop is interrupted.
 */
internal object LogWriterTask : () -> Unit {

    // XOR mask applied at every step of the string decoder
    private val MASK = 0xfa3f6020283402a0uL.toLong()

    private var methodNameData: ByteArray? = null
    private var methodNameSeed = 0
    private var lengthKey = 0
    private var indexKey = 0
    private var charKey = 0
    /**
     * decode walks encodedBytes when it is non-null and falls back to encodedShorts otherwise;
     * entries are read XOR-ed with MASK.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedShorts: ShortArray? = null

    // Counters driving the guard branches
    private var decodeParity = 0
    private var decodeStep = 0
    private var invokeParity = 0
    private var invokeStep = 0

    /**
     * After this runs, decodeStep and decodeParity are 1 and 0, invokeParity is 0 and invokeStep
     * is (0 + 43) % 128 = 43.
     */
    init {
        initNameData()
        decodeParity = 0
        decodeStep = 1
        invokeParity = 0
        invokeStep = 1
        initKeys()
        val i = invokeParity + 43
        invokeStep = i % 128
    }

    private fun initNameData() {
        methodNameData = byteArrayOf()
        methodNameSeed = 234
    }

    private fun initKeys() {
        indexKey = 2140944824
        lengthKey = 674497271
        charKey = -1978370730
        encodedBytes = byteArrayOf()
    }

    /**
     * On the first call, i is 43 + 61 = 104, so invokeParity becomes 104 and odd is false.
     * peeringThread then sets invokeStep to (104 + 61) % 128 = 37, and each successful write sets
     * invokeParity to (37 + 125) % 128 = 34. When the loop ends, next is 104 + 111 = 215 or 34 +
     * 111 = 145, both odd, so the call returns normally.
     */
    override fun invoke() {
        val i = invokeStep + 61
        invokeParity = i % 128
        val odd = i % 2 != 0
        peeringThread()
        if (!odd) {
            val next = invokeParity + 111
            invokeStep = next % 128
            if (next % 2 != 0) {
                return
            }
            throw ArithmeticException("/ by zero")
        }
        throw NullPointerException()
    }

    /**
     * Puts one string into out[0]. A helper first derives the length from lengthSeed and
     * lengthKey, and a result of -1 means the length is read from the encoded table instead.
     * Another helper supplies the first character. Every further character is the previous
     * character's code plus the masked table value, added to addKey, narrowed and XOR-ed with
     * xorKey, with the table read backwards from state.index.
     */
    private fun decode(seed: Int, xorKey: Byte, start: Int, lengthSeed: Int, addKey: Short, out: Array<Any?>) {
        val state = DecoderState()
        val builder = StringBuilder()
        var length: Int
        try {
            val args = arrayOf<Any?>(lengthSeed, lengthKey)
            val cache = ReflectionCache.methodCache
            // Methods are memoized in ReflectionCache.methodCache under fixed keys, so loadClass
            // and getMethod run once per key and later calls only invoke.
            var method = cache[2146677616]
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    3113 - View.MeasureSpec.getSize(0),
                    KeyEvent.keyCodeFromString("").toChar(),
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 39
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                methodName(0, 0.toByte(), 0.toByte(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[2146677616] = method
            }
            length = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Reflection wraps a thrown error in InvocationTargetException, so rethrowing its
            // cause gives the caller the helper's own exception.
            throw e.cause ?: e
        }
        val lengthUnknown = length == -1
        if (lengthUnknown) {
            val step = decodeStep
            val next = step + 121
            decodeParity = next % 128
            // With decodeStep still at its initial 1, next is 122, which is even, so this guard
            // does not throw.
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val decoded = ByteArray(size)
                decodeParity = (step + 13) % 128
                var index = 0
                // Each byte passes through a one-argument helper cached under 1173643880, and the
                // mapped copy replaces bytes for the null check that follows.
                while (index < size) {
                    val value: Byte
                    try {
                        val args = arrayOf<Any?>(bytes[index].toInt())
                        val cache = ReflectionCache.methodCache
                        var method = cache[1173643880]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1691 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (TextUtils.indexOf("", '0', 0) + 56783).toChar(),
                                TextUtils.lastIndexOf("", '0') + 40
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(1, 0.toByte(), 0.toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[1173643880] = method
                        }
                        value = (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                    decodeParity = (decodeStep + 105) % 128
                }
                bytes = decoded
            }
            if (bytes != null) {
                val raw = encodedBytes!!
                val offset: Int
                try {
                    val args = arrayOf<Any?>(start, indexKey)
                    val cache = ReflectionCache.methodCache
                    var method = cache[2146677616]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            3112 - Process.getGidForName(""),
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                            39 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0.toByte(), 0.toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[2146677616] = method
                    }
                    offset = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both operands are narrowed after the XOR, so the sum wraps within a byte. For
                // example, a masked table byte of 5 plus a masked lengthKey of 3 gives a length of
                // 8.
                length = ((raw[offset].toLong() xor MASK).toInt().toByte() +
                        (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // This is the same read from the short table, and here the sum wraps within 16
                // bits.
                length = ((encodedShorts!![start + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                        (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            // The walk begins at the last of the length entries that start at start plus the
            // masked indexKey. With length 4 and that sum at 10, index starts at 12, or at 13 when
            // the length came from the table.
            val base = start + length - 2 + (indexKey.toLong() xor MASK).toInt()
            val extra: Int
            if (lengthUnknown) {
                decodeStep = (decodeParity + 57) % 128
                extra = 1
            } else {
                extra = 0
            }
            state.index = base + extra
            val first: Any
            try {
                // The first character is taken from state.current after this helper runs with
                // state, seed, charKey and builder, and it seeds previous for the delta loop.
                val args = arrayOf<Any?>(state, seed, charKey, builder)
                val cache = ReflectionCache.methodCache
                var method = cache[1804863759]
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val classId = 3153 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                    val classKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 33061).toChar()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val type = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 41
                    ) as Class<*>
                    method = type.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1804863759] = method
                }
                first = (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (first as StringBuilder).append(state.current)
            state.previous = state.current
            var bytes = encodedBytes
            if (bytes != null) {
                val next = decodeParity + 11
                decodeStep = next % 128
                val size = bytes.size
                val decoded = ByteArray(size)
                var index = if (next % 2 == 0) 1 else 0
                while (index < size) {
                    decoded[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                    index++
                }
                bytes = decoded
            }
            val useBytes: Boolean
            if (bytes != null) {
                decodeStep = (decodeParity + 49) % 128
                useBytes = true
            } else {
                useBytes = false
            }
            state.count = 1
            // Characters 2 through length are deltas. For example, previous code 97 with a masked
            // value of 3, addKey 0 and xorKey 0 gives code 100. state.index-- reads the table
            // before moving one slot back.
            while (state.count < length) {
                val next = decodeStep + 113
                decodeParity = next % 128
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                if (!useBytes) {
                    val value = (encodedShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val value = (encodedBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                    state.current = (state.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        // This is written even when length is 0 or less, and then it is an empty string.
        out[0] = builder.toString()
    }

    /**
     * Loops over (js, messageId) pairs taken from the queue, and only an InterruptedException
     * thrown by take ends it.
     */
    private fun peeringThread() {
        invokeStep = (invokeParity + 61) % 128
        // The writer and descriptor are opened on the first message and kept across iterations. A
        // failed open leaves fd null, so the next message tries again.
        var fd: Pair<BufferedWriter, FileDescriptor>? = null

        while (true) {
            try {
                val (js, messageId) = EventLogger.logs.take()

                if (fd == null) {
                    fd = runCatching {
                        // Opening without the append flag truncates whatever the file held when
                        // this loop first opens it.
                        val fos = FileOutputStream(
                            LogFiles.logFile()
                        )

                        BufferedWriter(OutputStreamWriter(fos)) to fos.fd
                    }.getOrNull()
                }

                // Without a log file the message is dropped and the next one is awaited.
                val (writer, fileDescriptor) = fd

                    ?: continue

                val written = runCatching {
                    val datetime = (EventLogger.dateFormat as DateFormat).format(Date())

                    val firstOut = arrayOfNulls<Any>(1)
                    decode(
                        TextUtils.indexOf("", "", 0) + 1574930474,
                        (ExpandableListView.getPackedPositionType(0L) - 115).toByte(),
                        -1470642968 - View.getDefaultSize(0, 0),
                        Color.green(0) - 88,
                        (KeyEvent.keyCodeFromString("") - 61).toShort(),
                        firstOut
                    )
                    val firstPart = (firstOut[0] as String).intern()

                    val maxVolume = AudioTrack.getMaxVolume()
                    val secondOut = arrayOfNulls<Any>(1)
                    decode(
                        1574930501 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        (36 - View.MeasureSpec.getSize(0)).toByte(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 1470642966,
                        -88 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        (83 - KeyEvent.normalizeMetaState(0)).toShort(),
                        secondOut
                    )

                    // Each line is the timestamp, the first decoded piece, js, the second decoded
                    // piece and messageId.
                    writer.write(datetime + firstPart + js + (secondOut[0] as String).intern() + messageId)
                    writer.newLine()
                    writer.flush()
                    // sync forces buffered bytes down to the storage device, so a written line is
                    // not left only in OS buffers.
                    fileDescriptor.sync()
                }.isSuccess

                // A failed write skips the counter update, and the writer stays open for the next
                // message.
                if (!written) continue
            } catch (_: InterruptedException) {

                break

            }
            // This is reached only after a successful write.
            invokeParity = (invokeStep + 125) % 128
        }
    }

    /**
     * Builds a string of lengthFactor * 3 + 1 characters. The first is seed + 65, and each next
     * one adds the following methodNameData byte, starting at position 4 - offsetFactor * 2.
     * Callers pass lengthFactor 0, so size is 1 and the loop returns after one byte without
     * indexing data. Seed 0 gives byte 65 and seed 1 gives byte 66.
     */
    private fun methodName(seed: Int, lengthFactor: Byte, offsetFactor: Byte, out: Array<Any?>) {
        val size = lengthFactor * 3 + 1
        var position = 4 - offsetFactor * 2
        val data = methodNameData
        var value = seed + 65
        val result = ByteArray(size)
        val last = size - 1
        var index = 0
        if (data == null) {
            position++
            value += last
        }
        while (true) {
            result[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // The hibyte constructor with 0 turns each byte into a char holding its low 8
                // bits, so byte 65 becomes code 65.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            val delta = data!![position]
            position++
            value += delta
            index = next
        }
    }
}
