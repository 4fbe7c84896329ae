/*
 * Turns one byte into text by formatting it with a format string that invoke rebuilds on each call
 * through decryptFormat. decryptFormat maps every CHAR_TABLE entry through decodeTableChar and
 * gets a base value from tableBase. It then builds each output char by looking the input up in
 * that table and subtracting the base, walking the input from its end. decodeTableChar, tableBase
 * and advanceJournal each fetch a Method from ReflectionCache.methods by a fixed key and resolve
 * and store it only when get returns null, so later calls skip ReflectionCache.loadClass and
 * getMethod.
 */
package io.unico.internal

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import java.util.Locale

/**
 * Implements (Byte) -> CharSequence so the object itself can be passed as a transform, as
 * File.hash does with joinToString.
 */
internal object ByteFormatter : (Byte) -> CharSequence {
    // Key handed to tableBase.
    private const val TABLE_KEY = -117652400

    // Byte table read by decodeFormatName.
    private val FORMAT_NAME_DATA = byteArrayOf()

    private val CHAR_TABLE = charArrayOf()

    private val DECODE_BYTES = true

    private val DECODE_CHARS = true

    override fun invoke(p1: Byte): CharSequence {
        val format = decryptFormat(null, null, 127 - (KeyEvent.getMaxKeyCode() shr 16), "").intern()
        // Locale.ROOT keeps the output independent of the device locale.
        return String.format(Locale.ROOT, format, p1)
    }

    private fun decryptFormat(chars: String?, codes: IntArray?, offset: Int, bytesText: String): String {
        // ISO_8859_1 turns each char up to 255 into one byte, so bytes.size equals
        // bytesText.length. Kotlin bytes are signed, so char 200 becomes -56 and offset has to
        // lift indices into the table's range, e.g. -56 + 127 = 71.
        val bytes = bytesText.toByteArray(Charsets.ISO_8859_1)
        val text = chars?.toCharArray()
        val observer = JournalObserver()
        var table = CHAR_TABLE
        // Decoded into a fresh array so CHAR_TABLE keeps its stored values; the work is repeated
        // on every call.
        val decodedTable = CharArray(table.size)
        for (i in table.indices) {
            decodedTable[i] = decodeTableChar(table[i].code)
        }
        table = decodedTable
        val base = tableBase(TABLE_KEY)
        if (DECODE_BYTES) {
            observer.length = bytes.size
            val out = CharArray(observer.length)
            observer.index = 0
            // The loop ends only once the reflective advanceJournal call moves observer.index to
            // observer.length.
            while (observer.index < observer.length) {
                val index = observer.index
                val last = observer.length - 1
                // The output is the input reversed: with length 3, out[0] comes from bytes[2] and
                // out[2] from bytes[0].
                out[index] = (table[bytes[last - index] + offset].code - base).toChar()
                advanceJournal(observer)
            }
            return String(out)
        }
        if (DECODE_CHARS) {
            observer.length = text!!.size
            val out = CharArray(observer.length)
            observer.index = 0
            while (observer.index < observer.length) {
                val index = observer.index
                val last = observer.length - 1
                out[index] = (table[text[last - index].code - offset].code - base).toChar()
                advanceJournal(observer)
            }
            return String(out)
        }
        observer.length = codes!!.size
        val out = CharArray(observer.length)
        observer.index = 0
        while (observer.index < observer.length) {
            val index = observer.index
            val last = observer.length - 1
            out[index] = (table[codes[last - index] - offset].code - base).toChar()
            observer.index = index + 1
        }
        return String(out)
    }

    /**
     * Maps one table char by calling a static method that takes an int, since invoke gets a null
     * receiver.
     */
    private fun decodeTableChar(value: Int): Char {
        try {
            val methods = ReflectionCache.methods
            var method = methods.get(940898775)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    View.resolveSize(0, 0) + 1122,
                    View.resolveSize(0, 0).toChar(),
                    40 - View.MeasureSpec.getMode(0)
                ) as Class<*>
                method = type.getMethod(decodeFormatName(-1, 1, 0), Int::class.javaPrimitiveType)
                methods.put(940898775, method)
            }
            return (method as Method).invoke(null, value) as Char
        } catch (e: Throwable) {
            // Method.invoke wraps the callee's exception, so its cause is rethrown to surface the
            // original; a throwable with no cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    private fun tableBase(key: Int): Int {
        try {
            val methods = ReflectionCache.methods
            var method = methods.get(-1700943446)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    2038 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    ((ViewConfiguration.getScrollBarSize() shr 8) + 43295).toChar(),
                    43 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                ) as Class<*>
                method = type.getMethod(decodeFormatName(-1, 0, 0), Int::class.javaPrimitiveType)
                methods.put(-1700943446, method)
            }
            // decryptFormat subtracts this result from every looked-up char.
            return (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Passes observer as both Object arguments of the resolved static method.
     */
    private fun advanceJournal(observer: JournalObserver) {
        try {
            val methods = ReflectionCache.methods
            var method = methods.get(2141684350)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    2038 - (android.os.Process.myPid() shr 22),
                    (43295 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                    43 - TextUtils.getOffsetBefore("", 0)
                ) as Class<*>
                method = type.getMethod(decodeFormatName(-1, 3, 0), Any::class.java, Any::class.java)
                methods.put(2141684350, method)
            }
            (method as Method).invoke(null, observer, observer)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * With count 0, as in every call here, length is 1, so the loop returns at once with a single
     * char of code seed + 112 and data is never read.
     */
    private fun decodeFormatName(start: Int, seed: Int, count: Int): String {
        val data = FORMAT_NAME_DATA
        val length = 1 - count * 3
        var index = start + 4
        var value = seed + 112
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                return asciiString(bytes)
            }
            position++
            index++
            value += -data[index]
        }
    }
}
