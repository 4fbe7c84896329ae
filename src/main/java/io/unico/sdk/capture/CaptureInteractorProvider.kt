/*
 * Builds a CaptureInteractorImpl around the CaptureRepository registered in DependencyRegistry;
 * with none registered it throws CaptureException. The message is the repository's qualified name
 * plus a suffix decoded by decryptMessage from arguments that create derives from platform calls.
 * decryptMessage gets a length from a reflective call on mode and deltaKey, and reads it from
 * byteTable, or else shortTable, when that call returns -1. It then emits a first char from
 * another reflective call and builds each further char as a running sum over table entries, read
 * downward from a computed position. Reflective Methods are cached in
 * HiddenCallResolver.methodCache under fixed keys, and decryptName rebuilds their names from
 * nameBytes.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal class CaptureInteractorProvider : () -> Any? {

    override fun invoke(): Any? {
        return create()
    }

    /**
     * Each call returns a new CaptureInteractorImpl for the currently registered repository.
     */
    fun create(): CaptureInteractor {
        val repository = DependencyRegistry.resolve(CaptureRepository::class)
        if (repository != null) {
            return CaptureInteractorImpl(repository as CaptureRepository)
        }
        val className = CaptureRepository::class.qualifiedName
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // mode is the sign of the scroll friction minus 27; a positive friction gives 1 - 27 =
        // -26.
        val mode = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 27
        val complexToFloat = TypedValue.complexToFloat(0)
        // The sign of complexToFloat(0) is added to the base, so a zero result leaves start at
        // 160863674.
        val start = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 160863674
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val count = 377436624 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        // Only the low byte of getDefaultSize(0, 0) becomes the xor key applied to every char
        // after the first.
        val xorKey = View.getDefaultSize(0, 0).toByte()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // delta is the timeout's sign minus 1: 0 for a positive timeout, -1 for zero, -2 for
        // negative.
        val delta = ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toShort()
        val message = arrayOfNulls<Any>(1)
        decryptMessage(mode, start, count, xorKey, delta, message)
        throw CaptureException(className + (message[0] as String).intern())
    }

    companion object {
        /**
         * Entries are xored with this mask as a Long and then truncated, so only its low 8 bits
         * affect byte entries and only its low 16 bits affect short entries.
         */
        private const val TABLE_MASK = 0x24b86a7566065f57L

        private var nameBytes: ByteArray? = byteArrayOf()
        /**
         * These keys go into the reflective calls, and deltaKey and indexKey are also xored with
         * TABLE_MASK for use as a length offset and an index offset.
         */
        private var appendKey = -1887004409
        private var deltaKey = 1711693646
        private var indexKey = -1871759898
        /**
         * byteTable is used whenever it is non-null; shortTable is read only when byteTable is
         * null.
         */
        private var byteTable: ByteArray? = byteArrayOf()
        private var shortTable: ShortArray? = null

        /**
         * Shared instance registered by [CaptureModule].
         */
        @JvmField
        val instance = CaptureInteractorProvider()

        /**
         * Decodes the text appended to the error thrown when no repository is registered.
         */
        private fun decryptMessage(
            mode: Int,
            start: Int,
            count: Int,
            xorKey: Byte,
            delta: Short,
            result: Array<Any?>
        ) {
            val state = StreamCipherState()
            val builder = StringBuilder()
            // This call uses cache key -1088808784, the same key as the table-index call below, so
            // the Method is resolved once for both.
            var length = try {
                val args = arrayOf<Any?>(mode, deltaKey)
                val methodCache = HiddenCallResolver.methodCache
                var method = methodCache.get(-1088808784)
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = HiddenCallResolver.resolveClass(
                        1151 - (android.os.Process.myPid() shr 22),
                        63 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                        (15669 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decryptName(first.toShort(), second.toInt(), second.toShort(), name)
                    val intType = Int::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, intType, intType)
                    methodCache.put(-1088808784, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A result of -1 means the length must be read from a table; fromTable also adds 1 to
            // the starting position below.
            val fromTable = length == -1
            if (fromTable) {
                // Each byte is mapped through a reflective call, but below only whether the copy
                // is null matters; the length byte itself comes from the unmapped byteTable.
                var table = byteTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (i in table.indices) {
                        val value = table[i]
                        val mapped = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val methodCache = HiddenCallResolver.methodCache
                            var method = methodCache.get(-420608873)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val owner = HiddenCallResolver.resolveClass(
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 2837,
                                    28 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                    (12529 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decryptName(first.toShort(), second.toInt(), (second + 5).toByte().toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methodCache.put(-420608873, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = mapped
                    }
                    table = decoded
                }
                if (table != null) {
                    val rawTable = byteTable
                    val tableIndex = try {
                        val args = arrayOf<Any?>(start, indexKey)
                        val methodCache = HiddenCallResolver.methodCache
                        var method = methodCache.get(-1088808784)
                        if (method == null) {
                            val owner = HiddenCallResolver.resolveClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 1152,
                                ExpandableListView.getPackedPositionGroup(0L) + 62,
                                (15668 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decryptName(first.toShort(), second.toInt(), second.toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(name[0] as String, intType, intType)
                            methodCache.put(-1088808784, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The length is the masked table byte plus the masked deltaKey, truncated to a
                    // byte and sign-extended, so it lies in -128 to 127.
                    length = ((rawTable!![tableIndex].toLong() xor TABLE_MASK).toInt().toByte() +
                            (deltaKey.toLong() xor TABLE_MASK).toInt()).toByte().toInt()
                } else {
                    // The short branch indexes at start plus masked indexKey and truncates to a
                    // short, so the length lies in -32768 to 32767.
                    length = ((shortTable!![start + (indexKey.toLong() xor TABLE_MASK).toInt()].toLong() xor TABLE_MASK)
                        .toInt().toShort() + (deltaKey.toLong() xor TABLE_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding, so the result is an empty string.
            if (length > 0) {
                // Entries are read at position and then position is decremented, so they are
                // consumed from high index to low. For example, a table length of 3 with start
                // plus masked indexKey equal to 10 gives 10 + 3 - 2 + 1 = 12, and reads go 12 then
                // 11.
                state.position = start + length - 2 + (indexKey.toLong() xor TABLE_MASK).toInt() + (if (fromTable) 1 else 0)
                val appended = try {
                    // The call gets state, count, appendKey and builder. Its return value must be
                    // a StringBuilder, or the cast below fails, and state.current is appended to
                    // it as the first char.
                    val args = arrayOf<Any?>(state, count, appendKey, builder)
                    val methodCache = HiddenCallResolver.methodCache
                    var method = methodCache.get(-773666553)
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = HiddenCallResolver.resolveClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 2917,
                            AndroidCharacter.getMirror('0').code - 19,
                            ((android.os.Process.myPid() shr 22) + 31083).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        // The name's start argument is nameBytes' size truncated to a byte, so
                        // nameBytes must be non-null here.
                        decryptName(first.toShort(), (first + 1).toByte().toInt(), nameBytes!!.size.toByte().toShort(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, Any::class.java, intType, intType, Any::class.java)
                        methodCache.put(-773666553, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                // previous seeds the running sum that every later char adds to.
                state.previous = state.current
                // This masked copy only decides useBytes; the loop re-reads the raw byteTable and
                // applies the mask itself.
                var table = byteTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (i in table.indices) {
                        decoded[i] = (table[i].toLong() xor TABLE_MASK).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes = table != null
                // count starts at 1 because the first char is already appended, so the loop adds
                // length - 1 chars for length in total.
                state.count = 1
                while (state.count < length) {
                    if (useBytes) {
                        val value = (byteTable!![state.position--].toLong() xor TABLE_MASK).toInt().toByte()
                        // Each char is previous plus ((entry + delta) as a byte, xored with
                        // xorKey). For example, previous 65, entry 3, delta 0 and xorKey 0 give
                        // 68.
                        state.current = (state.previous.code + ((value + delta).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.position--].toLong() xor TABLE_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + delta).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // Holds an empty string when length was zero or less.
            result[0] = builder.toString()
        }

        /**
         * Decodes a method name used by the hidden calls above.
         */
        private fun decryptName(seed: Short, lengthKey: Int, start: Short, result: Array<Any?>) {
            // bytes[0] is start + 105, and each later byte subtracts nameBytes[position] from the
            // previous one, with the first read at seed + 5. With lengthKey 0 the length is 1, so
            // start 0 gives the single byte 105.
            val source = nameBytes
            var value = start + 105
            val length = 1 - lengthKey * 4
            var position = seed + 4
            val bytes = ByteArray(length)
            val last = length - 1
            // With a null source the first value moves by -last, which is 0 for a one-byte name;
            // source!! is only reached after the first byte.
            if (source == null) {
                value = -last + value
            }
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                index++
                value = -source!![position] + value
            }
        }
    }
}
