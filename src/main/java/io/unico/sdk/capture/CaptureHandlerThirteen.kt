/*
 * Acts as a zero-argument factory for CaptureService. invoke calls createService, which looks up a
 * ServiceDependency in DependencyRegistry and wraps it in DefaultCaptureService. When none is
 * registered, createService builds an error text through decryptString and throws
 * CaptureException. decryptString reads the key tables and seeds set up in init, and it finds its
 * helper methods by reflection, using decodeName for their names. Each resolved Method is cached
 * in ReflectionCache under a fixed integer key, so the lookup and name decoding happen only until
 * a method has been stored.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

internal object CaptureHandlerThirteen : Lambda<CaptureService>(0), Function0<CaptureService> {
    /**
     * Set by initStringTable. decodeName reads running byte deltas from it, and decryptString
     * reads element 3 as the name key for the length helper.
     */
    private var encodedStrings: ByteArray? = null
    private var encodedStringsSeed: Int = 0
    /**
     * Set by initKeys and passed unchanged as the index seed to the reflected helper that produces
     * the first character.
     */
    private var drawableState: Int = 0
    /**
     * Read only when bioTable is null. Each entry is XORed with the fixed 64-bit constant and then
     * truncated to a short.
     */
    private var obbDirTable: ShortArray? = null
    /**
     * While non-null, decryptString takes the length byte and every per-character distance from
     * this table instead of obbDirTable.
     */
    private var bioTable: ByteArray? = null

    /**
     * seedX is passed to the length helper and is also added, after the XOR, to the table-derived
     * length. seedY, after the same XOR, shifts table positions.
     */
    private var seedX: Int = 0
    private var seedY: Int = 0
    /**
     * Kept modulo 128 and updated inside the loops. The parity of each sum selects a branch.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var stateIndex: Int = 0
    private var stateCursor: Int = 0

    /**
     * initStringTable must run before initKeys and before any decode, because decodeName and
     * decryptString dereference the tables it sets.
     */
    init {
        initStringTable()
        counterA = 0
        counterB = 1
        stateIndex = 0
        stateCursor = 1
        initKeys()
        // stateCursor is 1 here, so the sum is 40. stateIndex becomes 40, and since 40 is even, no
        // exception is thrown.
        if ((stateCursor + 39).also { stateIndex = it % 128 } % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes a string from the key tables, resolving its helper methods by reflection.
     */
    private fun decryptString(
        start: Int, offset: Int, mode: Int, xorKey: Byte, addKey: Short, out: Array<Any?>
    ) {
        // Carries index, count, current and previous across the reflected helper call and the
        // character loop.
        val cursor = DecryptState()
        val string = StringBuilder()
        val keyX = seedX

        // Gets the length from a reflected helper called with (start, keyX). A result of -1 makes
        // the length come from the tables instead.
        var decodedLength = try {
            var method = ReflectionCache.methods[-1088808784]
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    1151 - (ViewConfiguration.getTapTimeout() shr 16),
                    ExpandableListView.getPackedPositionGroup(0L) + 62,
                    (TextUtils.getTrimmedLength("") + 15669).toChar()
                ) as Class<*>
                val nameKey = encodedStrings!![3]
                val name = arrayOfNulls<Any>(1)
                decodeName(0, nameKey, (nameKey - 5).toByte(), name)
                method = type.getMethod(
                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                ReflectionCache.methods[-1088808784] = method
            }
            (method as Method).invoke(null, start, keyX) as Int
        } catch (e: Throwable) {
            // Rethrows the helper's own exception rather than the reflective wrapper, or the
            // original throwable when it has no cause.
            throw e.cause ?: e
        }

        val isStream = if (decodedLength == -1) 1 else 0
        if (isStream != 0) {
            // counterA plus 79 is stored in counterB, and an even sum throws NullPointerException.
            val check = counterA + 79
            counterB = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            // Builds a transformed copy of bioTable through a reflected one-int helper. Only
            // whether the copy is null is used below, and bioTable itself is left unchanged.
            var table = bioTable
            if (table != null) {
                val length = table.size
                val array = ByteArray(length)
                var i = 0
                while (i < length) {
                    val step = counterB + 41
                    counterA = step % 128
                    if (step % 2 != 0) {
                        val raw = table[i]
                        val value = try {
                            var method = ReflectionCache.methods[-420608873]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 2838,
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 27,
                                    (12528 - TextUtils.indexOf("", '0', 0)).toChar()
                                ) as Class<*>
                                val nameKey: Byte = 0
                                val nameStep: Byte = nameKey
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameKey.toShort(), nameStep, nameStep, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[-420608873] = method
                            }
                            (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        array[i] = value
                        i += 0
                    } else {
                        val raw = table[i]
                        val value = try {
                            var method = ReflectionCache.methods[-420608873]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", "", 0, 0) + 2838,
                                    26 - MotionEvent.axisFromString(""),
                                    (12528 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                                ) as Class<*>
                                val nameKey: Byte = 0
                                val nameStep: Byte = nameKey
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameKey.toShort(), nameStep, nameStep, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[-420608873] = method
                            }
                            (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        array[i] = value
                        i++
                    }
                }
                table = array
            }
            // Byte path: the position comes from the same two-int helper called with (offset,
            // keyY). The entry there is XORed and truncated to a byte, the XORed seedX is added,
            // and the sum is truncated again, so the length falls in -128..127.
            if (table != null) {
                val rawTable = bioTable
                val keyY = seedY
                val position = try {
                    var method = ReflectionCache.methods[-1088808784]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            1152 - globalActionKeyTimeout.compareTo(0L),
                            62 - View.MeasureSpec.getSize(0),
                            (15668 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val nameKey = encodedStrings!![3]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, nameKey, (nameKey - 5).toByte(), name)
                        method = type.getMethod(
                            name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[-1088808784] = method
                    }
                    (method as Method).invoke(null, offset, keyY) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedLength = ((rawTable!![position].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                        (seedX.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
            } else {
                // Short path: reads obbDirTable at offset shifted by the XORed seedY, then applies
                // the same XOR-and-add with truncation to a short.
                decodedLength = ((obbDirTable!![offset + (seedY.toLong() xor 0x24b86a7566065f57L).toInt()]
                    .toLong() xor 0x24b86a7566065f57L).toInt().toShort() +
                        (seedX.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
            }
        }

        // A length of zero or less skips all decoding, so out receives an empty string.
        if (decodedLength > 0) {
            // Points the cursor at the last entry of the run, which gets one extra step on the
            // table-length path. The loop below walks it downward with cursor.index--.
            cursor.index = offset + decodedLength - 2 + (seedY.toLong() xor 0x24b86a7566065f57L).toInt() +
                    (if (isStream != 0) 1 else 0)
            val indexSeed = drawableState
            // The four-argument helper takes the cursor, mode, index seed and builder, and returns
            // the StringBuilder the first character is appended to.
            val result = try {
                var method = ReflectionCache.methods[-773666553]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 2918,
                        29 - ((Process.getThreadPriority(0) + 20) shr 6),
                        (KeyEvent.getModifierMetaStateMask().toByte() + 31084).toChar()
                    ) as Class<*>
                    val nameKey: Byte = 0
                    val nameStep = (nameKey + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameKey.toShort(), nameStep, (nameStep - 1).toByte(), name)
                    method = type.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.methods[-773666553] = method
                }
                (method as Method).invoke(null, cursor, mode, indexSeed, string)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(cursor.current)
            // Later characters are deltas from previous, so it must hold the first character
            // before the loop starts.
            cursor.previous = cursor.current

            // As with the earlier copy, only whether this copy is null matters, and that decides
            // useBytes.
            var table = bioTable
            if (table != null) {
                val length = table.size
                val array = ByteArray(length)
                var i = 0
                while (i < length) {
                    val step = counterB + 19
                    counterA = step % 128
                    if (step % 2 != 0) {
                        array[i] = (table[i].toLong() or 0x24b86a7566065f57L).toInt().toByte()
                        i = i shl 0
                        continue
                    }
                    array[i] = (table[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    i++
                }
                table = array
            }
            val useBytes = table != null

            // Starts at 1 because the first character is already appended, so the loop emits
            // decodedLength minus 1 more.
            cursor.count = 1
            while (cursor.count < decodedLength) {
                val step = counterB + 87
                var next = step % 128
                counterA = next
                if (useBytes) {
                    // Each next code is previous plus ((distance + addKey) truncated, XOR xorKey).
                    // For example, previous 65 with distance 3, addKey 0 and xorKey 0 gives 68.
                    val distance = (bioTable!![cursor.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    cursor.current =
                        (cursor.previous.code + ((distance + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                    // counterB is advanced only on the byte-table branch.
                    next += 123
                    counterB = next % 128
                } else {
                    val distance = (obbDirTable!![cursor.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                    cursor.current =
                        (cursor.previous.code + ((distance + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                string.append(cursor.current)
                cursor.previous = cursor.current
                cursor.count++
            }
        }
        // The caller reads the result from out[0].
        out[0] = string.toString()
    }

    /**
     * Sets fixed seeds and an empty byte table, which makes decryptString choose the byte-table
     * path.
     */
    private fun initKeys() {
        drawableState = 1447986753
        seedX = 1711693619
        seedY = 2040444510
        bioTable = byteArrayOf()
    }

    /**
     * stateCursor is updated before and after createService, and the service is returned as is.
     */
    override fun invoke(): CaptureService {
        stateCursor = (stateIndex + 51) % 128
        val service = createService()
        stateCursor = (stateIndex + 37) % 128
        return service
    }

    fun createService(): CaptureService {
        // A registered dependency is used as is, and no decoding happens.
        val some = DependencyRegistry.find(ServiceDependency::class)
        if (some != null) {
            return DefaultCaptureService(some as ServiceDependency)
        }

        // Without a dependency, the message is the class simple name followed by the decoded text.
        // A null simple name concatenates as "null", and this path always throws.
        val first = ServiceDependency::class.simpleName
        // Each argument is a fixed literal adjusted by a platform call on constant input.
        val start = (ViewConfiguration.getDoubleTapTimeout() shr 16) - 72
        val offset = -530114727 + TextUtils.indexOf("", "", 0, 0)
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val mode = -810080503 - packedPositionForChild.compareTo(0L)
        val xorKey = (ViewConfiguration.getPressedStateDuration() shr 16).toByte()
        val addKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 126).toShort()
        val out = arrayOfNulls<Any>(1)
        decryptString(start, offset, mode, xorKey, addKey, out)

        // The decoded text is interned before concatenation.
        throw CaptureException(first + (out[0] as String).intern())
    }

    /**
     * Builds a method name from the encoded string table.
     */
    private fun decodeName(length: Short, base: Byte, step: Byte, out: Array<Any?>) {
        // size is 1 - 2*length, so a length of 0 gives one byte. The loop writes value, returns at
        // the first check, and never reads the table.
        var value = 110 - base
        val size = 1 - length * 2
        var index = 3 - step * 4
        val table = encodedStrings
        val bytes = ByteArray(size)
        val last = size - 1
        // With no table, the start value becomes last + index instead of 110 - base.
        if (table == null) {
            value = last + index
        }
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            index++
            if (position == last) {
                // ISO-8859-1 maps each byte to exactly one character, so the name has size
                // characters.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += table!![index]
        }
    }

    private fun initStringTable() {
        encodedStrings = byteArrayOf()
        encodedStringsSeed = 135
    }
}
