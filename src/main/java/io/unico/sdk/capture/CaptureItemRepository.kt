/*
 * Stores capture items as a single JSON array under one storage key, converting with Gson and
 * reading or writing the text through the injected JsonStore. Every change is a read-modify-write:
 * add and remove call loadAll for a fresh mutable list, edit it in memory and hand the whole list
 * to save, which replaces the stored text. No list is kept between calls, so the store holds the
 * only copy. The storage key is computed once, when the companion object initialises, by decode,
 * which maps a character table through reflectively resolved methods and then rotates, reverses
 * and shifts the chars.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.Gson
import java.lang.reflect.Method

class CaptureItemRepository(
    private val store: JsonStore,
    private val gson: Gson,
) : CaptureStoreListener {
    /**
     * Writes the entire list, so after save the stored value holds exactly the items passed in and
     * anything stored earlier but not in the list is gone.
     */
    private fun save(list: MutableList<CaptureItem>) {
        val json = gson.toJson(list)
        store.saveJson(storageKey, json)
    }

    override fun loadAll(): MutableList<CaptureItem> {
        val json = store.loadJson(storageKey)
        return try {
            // Parsing into Array<CaptureItem> gives Gson the element class without a type token.
            // Gson returns null for null or empty input, and toList on that null throws inside
            // this try, so an absent value also ends in the catch.
            val array = gson.fromJson(json, Array<CaptureItem>::class.java)
            array.toList().toMutableList()
        } catch (e: Exception) {
            // Any failure is printed and yields an empty list rather than an exception, so callers
            // cannot tell unreadable data from an empty store.
            e.printStackTrace()
            mutableListOf()
        }
    }

    /**
     * No id check, so adding an item whose id is already stored keeps both copies, and remove
     * later drops only the first of them.
     */
    override fun add(capture: CaptureItem) {
        val list = loadAll()
        list.add(capture)
        save(list)
    }

    override fun remove(captureId: String) {
        val list = loadAll()
        // Ids are compared by string equality; an item with a null id never matches, since
        // captureId is non-null. Only the first match is removed.
        val target = list.firstOrNull { it.getId() == captureId }
        target?.let { list.remove(it) }
        // Saves even when nothing matched. If loadAll fell back to an empty list because the
        // stored JSON failed to parse, this writes an empty array over it.
        save(list)
    }

    /**
     * Property initialisers run top to bottom, so nameBytes and charTable are set before
     * storageKey calls decode.
     */
    companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        private var charTable: CharArray? = charArrayOf()

        val storageKey: String = decode("", false, intArrayOf()).intern()

        /**
         * Decodes an obfuscated string from the shared character table, using
         * reflectively loaded helpers for the per-character transformation.
         */
        private fun decode(data: String?, reverse: Boolean, params: IntArray): String {
            val bytes = if (data != null) (data as java.lang.String).getBytes("") else null
            val cursor = DecodeCursor()
            // params packs four values in order: start index into the table, output length, a
            // value subtracted from each char, and a left-rotation amount.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            try {
                // First pass: each table char goes through a one-int helper and the returned char
                // is stored in a new array; only the local table is replaced, so charTable keeps
                // its contents for the next call.
                if (table != null) {
                    val decoded = CharArray(table.size)
                    for (i in table.indices) {
                        val methodCache = ReflectionLoader.methodCache
                        // Each helper Method is resolved once and kept in
                        // ReflectionLoader.methodCache under a fixed int key, so later calls skip
                        // loadClass and getMethod.
                        var method = methodCache[982032542]
                        if (method == null) {
                            val type = ReflectionLoader.loadClass(
                                1213 - View.resolveSize(0, 0),
                                Color.argb(0, 0, 0, 0) + 76,
                                TextUtils.getCapsMode("", 0, 0).toChar(),
                            ) as Class<*>
                            method = type.getMethod(methodName(2, 0, 0), Int::class.javaPrimitiveType)
                            methodCache.put(982032542, method)
                        }
                        decoded[i] = (method as Method).invoke(null, table[i].code) as Char
                    }
                    table = decoded
                }
                var chars = CharArray(length)
                // Copies length chars starting at offset; if offset plus length exceeds the table
                // size, arraycopy throws.
                System.arraycopy(table, offset, chars, 0, length)
                // Runs only when data is non-null: each char goes through one of two two-int
                // helpers, chosen by whether its byte in data equals 1, together with the previous
                // output char, so each result depends on the char before it. data needs at least
                // length bytes.
                if (bytes != null) {
                    val out = CharArray(length)
                    cursor.index = 0
                    var previous = '\u0000'
                    while (true) {
                        val index = cursor.index
                        if (index >= length) {
                            chars = out
                            break
                        }
                        if (bytes[index].toInt() == 1) {
                            val methodCache = ReflectionLoader.methodCache
                            var method = methodCache[-1736198367]
                            if (method == null) {
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val type = ReflectionLoader.loadClass(
                                    2947 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 38,
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                ) as Class<*>
                                method = type.getMethod(
                                    methodName(1, 0, 0),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                methodCache.put(-1736198367, method)
                            }
                            out[index] = (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } else {
                            val methodCache = ReflectionLoader.methodCache
                            var method = methodCache[214171600]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ReflectionLoader.loadClass(
                                    TextUtils.indexOf("", "") + 58,
                                    47 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 12587).toChar(),
                                ) as Class<*>
                                method = type.getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                methodCache.put(214171600, method)
                            }
                            out[index] = (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        }
                        previous = out[cursor.index]
                        // Advances the cursor to the next character.
                        val methodCache = ReflectionLoader.methodCache
                        var method = methodCache[-1749183908]
                        if (method == null) {
                            val type = ReflectionLoader.loadClass(
                                2205 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 28,
                                (-1 - Process.getGidForName("")).toChar(),
                            ) as Class<*>
                            method = type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                            methodCache.put(-1749183908, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                // Rotates left by rotation: with length 5 and rotation 2, split is 3, so abcde
                // becomes cdeab. A rotation above length makes split negative and arraycopy
                // throws.
                if (rotation > 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                // Reversal runs after rotation, so the example above ends as baedc.
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.index = 0
                    while (cursor.index < length) {
                        reversed[cursor.index] = chars[length - cursor.index - 1]
                        cursor.index = cursor.index + 1
                    }
                    chars = reversed
                }
                // Subtracts params[2], the same value as shift, from every char code; with shift 3
                // a 'd' becomes 'a'. toChar keeps the low 16 bits, so a code below the shift wraps
                // to a high char.
                if (shift > 0) {
                    cursor.index = 0
                    while (cursor.index < length) {
                        chars[cursor.index] = (chars[cursor.index].code - params[2]).toChar()
                        cursor.index = cursor.index + 1
                    }
                }
                return String(chars)
            } catch (e: Throwable) {
                // Reflective calls wrap a helper's exception in InvocationTargetException;
                // rethrowing its cause surfaces the original exception, and a throwable with no
                // cause is rethrown as is.
                throw e.cause ?: e
            }
        }

        /** Builds a reflective method name from the name byte table. */
        private fun methodName(base: Int, start: Int, size: Int): String {
            // The name starts at base + 65 and each further byte adds the next signed delta from
            // nameBytes, read from index start * 4 + 4; with size 0 the length is 1 and the loop
            // returns after the first byte, so no delta is read.
            var index = start * 4 + 4
            var value = base + 65
            val length = 1 - size * 4
            val source = nameBytes
            val result = ByteArray(length)
            var position = 0
            if (source == null) {
                value = index + length
                index++
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                if (next == length) {
                    // Each byte maps to the char with the same low byte and a zero high byte.
                    return String(result, Charsets.ISO_8859_1)
                }
                val delta = source!![index]
                index++
                position = next
                value += delta
            }
        }
    }
}
