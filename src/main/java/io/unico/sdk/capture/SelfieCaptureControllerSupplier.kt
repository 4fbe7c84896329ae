/*
 * Supplies a CaptureController. resolve wraps the CaptureEngine registered in DependencyRegistry
 * in a DefaultCaptureController; when none is registered, it throws a CaptureException whose
 * message is the engine's simple name followed by a decoded text. The object's initializer fills
 * the private tables and keys before any call, so decodeString and decodeName always find them
 * set. decodeString fetches its helper methods by reflection through ReflectionCache, names each
 * method with decodeName, and writes its result into a one-element array. The state and counter
 * fields are plain mutable ints shared by every caller of this singleton.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/** The other `SelfieCaptureSupplier` (piece 2): a [DefaultCaptureController] over the registered [CaptureEngine]. */
object SelfieCaptureControllerSupplier : () -> CaptureController {

    /**
     * Bytes that decodeName subtracts from its running value; initNameTable sets them to an empty
     * array.
     */
    private var tableBytes: ByteArray? = null
    private var tableSize: Int = 0
    /**
     * Table that decodeString reads when it is not null. tableInit sets it to an empty array, so
     * the per-byte copy loops over it run zero times.
     */
    private var table: ByteArray? = null
    private var tableKey: Int = 0
    /**
     * Seeds passed to the reflective helpers: keyA goes with the length call and is added to a
     * table-derived length, and keyB goes with the first-character call.
     */
    private var keyA: Int = 0
    private var keyB: Int = 0
    /**
     * Read by decodeString only on the paths where table is null.
     */
    private var shortTable: ShortArray? = null
    /**
     * Each update takes a positive sum modulo 128, so these counters stay within 0..127.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var counterA: Int = 0
    private var counterB: Int = 0

    /**
     * Runs once, when the object is first used, so the name bytes, keys and tables are set before
     * invoke or resolve can reach decodeString.
     */
    init {
        initNameTable()
        stateA = 0
        stateB = 1
        counterA = 0
        counterB = 1
        tableInit()
        // counterA is 0 here, so step is 79 and counterB becomes 79; 79 is odd, so the branch
        // below is not taken.
        val step = counterA + 79
        counterB = step % 128
        if (step % 2 == 0) {
            97 / 0
        }
    }

    private fun initNameTable() {
        this.tableBytes = byteArrayOf()
        this.tableSize = 20
    }

    // Decodes an obfuscated string into out[0]; the helper methods are looked up reflectively and cached.
    private fun decodeString(lengthSeed: Int, indexSeed: Int, stepSeed: Int, mask: Byte, delta: Short, out: Array<Any?>) {
        val state = DecodeState()
        val builder = StringBuilder()
        val seed = this.keyA
        // The first helper takes lengthSeed and keyA and returns the number of characters to
        // produce; -1 selects the table-based computation below instead.
        var length: Int = try {
            val cache = ReflectionCache.methods
            // A cached Method is reused, so loading the class and building its name happen only on
            // the first call for each cache key.
            var method = cache[-1088808784]
            if (method == null) {
                val elapsedCpuTime = Process.getElapsedCpuTime()
                val owner = ReflectionCache.loadClass(
                    ExpandableListView.getPackedPositionChild(0L) + 1152,
                    63 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                    (TextUtils.indexOf("", "") + 15669).toChar()
                ) as Class<*>
                val base = 0.toByte()
                val shifted = (base + 5).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(base, shifted.toInt(), (shifted - 5).toByte().toInt(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[-1088808784] = method
            }
            (method as Method).invoke(null, lengthSeed, seed) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps an exception thrown by the helper in InvocationTargetException;
            // rethrowing the cause surfaces the original one, and any other reflective failure has
            // no cause and is rethrown as it is.
            throw e.cause ?: e
        }
        val computed = length == -1
        if (computed) {
            // Copies table byte by byte through the single-argument helper; with the empty table
            // from tableInit, the copy is empty too.
            var decoded = this.table
            if (decoded != null) {
                val size = decoded.size
                val bytes = ByteArray(size)
                for (index in 0 until size) {
                    val step = stateA + 37
                    stateB = step % 128
                    val value = decoded[index]
                    val decodedByte: Byte = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-420608873]
                        if (method == null) {
                            val group = 2838 - ExpandableListView.getPackedPositionGroup(0L)
                            val count = 27 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.loadClass(
                                group,
                                count,
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 12529).toChar()
                            ) as Class<*>
                            val base = 0.toByte()
                            val same = base
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base, same.toInt(), same.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-420608873] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    bytes[index] = decodedByte
                }
                decoded = bytes
            }
            // The length comes from the table entry picked by the helper when a copy exists, and
            // from shortTable otherwise; keyA is added in both cases and the sum is narrowed to a
            // byte or a short.
            if (decoded != null) {
                val source = this.table
                val tableIndex: Int = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-1088808784]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1150 - TextUtils.indexOf("", '0', 0),
                            AndroidCharacter.getMirror('0').code + 14,
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 15669).toChar()
                        ) as Class<*>
                        val base = 0.toByte()
                        val shifted = (base + 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base, shifted.toInt(), (shifted - 5).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1088808784] = method
                    }
                    (method as Method).invoke(null, indexSeed, tableKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((source!![tableIndex].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                        (this.keyA.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
            } else {
                length = ((shortTable!![indexSeed + (tableKey.toLong() xor 0x24b86a7566065f57L).toInt()].toLong()
                        xor 0x24b86a7566065f57L).toInt().toShort() +
                        (this.keyA.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips all decoding, and out[0] then gets an empty string.
        if (length > 0) {
            val step = stateB + 75
            var next = step % 128
            stateA = next
            // Entries are read backward from this start, one place further on when the length came
            // from the table.
            val start = indexSeed + length - 2 + (tableKey.toLong() xor 0x24b86a7566065f57L).toInt()
            val offset: Int
            if (computed) {
                next += 49
                stateB = next % 128
                offset = 1
            } else {
                offset = 0
            }
            state.index = start + offset
            val seedB = this.keyB
            // The third helper writes the first character into state.current from stepSeed and
            // keyB. builder is passed through, and the returned object is cast back to
            // StringBuilder to append that character.
            val first: Any? = try {
                val cache = ReflectionCache.methods
                var method = cache[-773666553]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        2917 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        Color.red(0) + 29,
                        (View.MeasureSpec.getMode(0) + 31083).toChar()
                    ) as Class<*>
                    val base = 0.toByte()
                    val shifted = (base + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(base, shifted.toInt(), (shifted - 1).toByte().toInt(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[-773666553] = method
                }
                (method as Method).invoke(null, state, stepSeed, seedB, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (first as StringBuilder).append(state.current)
            state.previous = state.current
            // A transformed copy of table. Below, only whether it exists matters: it chooses
            // between byte entries of table and short entries of shortTable.
            var decoded = this.table
            if (decoded != null) {
                val counter = stateA + 69
                stateB = counter % 128
                val size = decoded.size
                val bytes = ByteArray(size)
                for (index in 0 until size) {
                    bytes[index] = (decoded[index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                }
                decoded = bytes
            }
            val useBytes = decoded != null
            // count starts at 1 because the first character is already appended, so the loop adds
            // length - 1 more.
            state.count = 1
            while (state.count < length) {
                var counter = stateB
                val loopStep = counter + 51
                stateA = loopStep % 128
                if (loopStep % 2 != 0) {
                    69 / 0
                }
                if (!useBytes) {
                    // Each character is the previous one plus the entry with delta added, narrowed
                    // and xored with mask. For example, previous 65 and a resulting term of 3 give
                    // 68, so one wrong entry shifts every later character.
                    val value = (shortTable!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                    state.current = (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (this.table!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    state.current = (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                    counter += 123
                    stateA = counter % 128
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        // out[0] is written on every path that returns normally, including the empty case.
        out[0] = builder.toString()
    }

    private fun tableInit() {
        keyB = 396688615
        keyA = 1711693568
        tableKey = 235232243
        table = byteArrayOf()
    }

    /**
     * The seeds below come from platform calls and are used only to decode the text of the
     * exception thrown when no engine is registered.
     */
    fun resolve(): CaptureController {
        val found = DependencyRegistry.getOrNull(CaptureEngine::class)
        if (found != null) {
            return DefaultCaptureController(found as CaptureEngine)
        }
        val simpleName: String? = CaptureEngine::class.simpleName
        val packed = ExpandableListView.getPackedPositionForGroup(0)
        val lengthSeed = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) - 59
        val indexSeed = ((Process.getThreadPriority(0) + 20) shr 6) - 1745028152
        val stepSeed = -1906484112 - ((Process.getThreadPriority(0) + 20) shr 6)
        val mask = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 112).toByte()
        val delta = (Color.green(0) - 75).toShort()
        val objArr = arrayOfNulls<Any>(1)
        decodeString(lengthSeed, indexSeed, stepSeed, mask, delta, objArr)
        // The decoded text is interned and appended to the simple name; a null simpleName becomes
        // the text null in the concatenation.
        val intern: String = (objArr[0] as String).intern()
        throw CaptureException(simpleName + intern)
    }

    /**
     * Lets the object serve as the () -> CaptureController function. counterA is updated only
     * after resolve returns, so a thrown CaptureException leaves it unchanged.
     */
    override fun invoke(): CaptureController {
        val step = counterA + 13
        counterB = step % 128
        val result = resolve()
        val nextStep = counterB + 39
        counterA = nextStep % 128
        return result
    }

    /**
     * Builds size * 4 + 1 bytes, read as ISO-8859-1: the first byte comes from start, and each
     * next one subtracts a byte of tableBytes from the previous value. Every shown call passes
     * size 0, so one byte is written and the loop returns before tableBytes is read.
     */
    private fun decodeName(size: Byte, start: Int, offset: Int, out: Array<Any?>) {
        var position = 3 - offset * 2
        var value = 110 - start
        val length = size * 4 + 1
        val source = this.tableBytes
        val bArr = ByteArray(length)
        val last = length - 1
        var index = 0
        // tableBytes is an empty array, not null, so this adjustment is skipped.
        if (source == null) {
            value = -value + position
        }
        while (true) {
            // position is advanced before each read, so the first tableBytes index used is 4 -
            // offset * 2.
            position++
            bArr[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                out[0] = String(bArr, Charsets.ISO_8859_1)
                return
            }
            value = -source!![position] + value
            index = next
        }
    }
}
