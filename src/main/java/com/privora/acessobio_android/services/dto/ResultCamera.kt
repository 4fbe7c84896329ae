/*
 * ResultCamera holds two strings, base64 and encrypted, and writes out its own equality, hash and
 * text form instead of using the generated ones. The companion object keeps a byte table for
 * names, a char table for text and four counters. toString gets its prefix and separator from
 * decrypt. decrypt slices, transforms, rotates, reverses and shifts chars from the char table,
 * calling static methods it finds by reflection through ReflectionCache, with their names built by
 * buildName from the byte table. The counters are shared mutable state kept below 128 by `% 128`,
 * and on several paths their parity chooses which branch runs.
 */
package com.privora.acessobio_android.services.dto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.IndexHolder
import io.unico.sdk.capture.ReflectionCache

import java.lang.reflect.Method

/**
 * Both fields are non-null Strings, and they are the only values that equals, hashCode and
 * toString read.
 */
data class ResultCamera(val base64: String, val encrypted: String) {

    companion object {
        /**
         * buildName reads this table, which is null until initNameTable assigns it.
         */
        private var nameBytes: ByteArray? = null
        /**
         * decrypt masks this seed with 0xa or 1 to get the base and step it passes to buildName.
         */
        private var nameSeed: Int = 0

        /**
         * This block runs as the companion is initialised, so nameBytes and nameSeed are set
         * before any call can reach buildName.
         */
        init {
            initNameTable()
        }

        /**
         * These counters start at 0 and 1, and each update takes `% 128` of a non-negative sum, so
         * they stay in 0..127; only the parity of a derived round is ever tested.
         */
        private var cipherRoundA: Int = 0
        private var cipherRoundB: Int = 1
        private var accessCountA: Int = 0
        private var accessCountB: Int = 1
        /**
         * When it is non-null, every entry of this table passes through a reflected one-argument
         * method before decrypt slices it.
         */
        private var cipherTable: CharArray? = charArrayOf()

        /** Builds a reflective method name from the name table. */
        @JvmStatic
        private fun buildName(base: Byte, step: Byte, lengthSeed: Int, result: Array<Any?>) {
            // pos starts at 3 - 2*step and is incremented before each read, and size is 1 -
            // 3*lengthSeed, so lengthSeed must be 0 or less for size to be at least 1.
            var pos = 3 - step * 2
            val source = nameBytes
            val size = 1 - lengthSeed * 3
            var value = base + 65
            val out = ByteArray(size)
            var i: Int
            // With no table, the first byte becomes size minus (base + 65).
            if (source == null) {
                value = -value + size
                i = 0
            } else {
                i = 0
            }
            while (true) {
                pos++
                out[i] = value.toByte()
                // The loop ends once size bytes are written. With lengthSeed 0, size is 1 and the
                // method returns after one byte without reading the table.
                if (++i == size) {
                    // ISO_8859_1 maps each byte to the char with the same code, so negative bytes
                    // become codes 128..255.
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next table byte.
                value = -source!![pos] + value
            }
        }

        @JvmStatic
        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 135
        }

        /** Decodes an obfuscated string from the cipher table into result[0]. */
        @JvmStatic
        private fun decrypt(str: String?, reverse: Boolean, params: IntArray, result: Array<Any?>) {
            val bytes: ByteArray? = str?.toByteArray(charset(""))
            val ref = IndexHolder()
            // params must hold at least four entries: the offset and length of the slice, a shift
            // subtracted from each char, and a left rotation.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table: CharArray? = cipherTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                var i = 0
                while (i < size) {
                    // The parity of cipherRoundB + 77 chooses the branch for each table char. Both
                    // branches call the same cached method.
                    val round = cipherRoundB + 77
                    cipherRoundA = round % 128
                    if (round % 2 != 0) {
                        val c = table[i]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", "") + 1213,
                                    KeyEvent.normalizeMetaState(0) + 76,
                                    (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                                ) as Class<*>
                                // With nameSeed 135, seed is 135 and 0xa = 2 and seed2 is 0, so
                                // buildName gets lengthSeed 0 and builds a one-byte name.
                                val seed = (nameSeed and 0xa).toByte()
                                val seed2 = (seed - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildName(seed, seed2, seed2.toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.java)
                                // The Method is cached under its key, so the class load and the
                                // name build happen only on the first lookup.
                                cache[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Rethrowing the cause makes an InvocationTargetException surface as
                            // the exception the target method threw.
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                        i /= 0
                    } else {
                        val c = table[i]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                // With the usual platform values (PointF.length(0, 0) = 0, a
                                // positive uptime, a fling velocity below 65536), these arguments
                                // are 1213, 76 and char 0, the same as in the other branch.
                                val cls = ReflectionCache.loadClass(
                                    1213 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                    77 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                                ) as Class<*>
                                val seed = (nameSeed and 0xa).toByte()
                                val seed2 = (seed - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildName(seed, seed2, seed2.toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.java)
                                cache[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                        i++
                    }
                }
                // Only the local copy is replaced, and cipherTable stays as it was, so every call
                // repeats this pass.
                table = decoded
            }
            var chars = CharArray(length)
            // The slice runs from offset to offset + length and must lie inside the table, or
            // arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val round = cipherRoundA + 113
                cipherRoundB = round % 128
                val out: CharArray
                var key: Char
                // The parity of cipherRoundA + 113 sets the starting key to char 1 or char 0.
                if (round % 2 == 0) {
                    out = CharArray(length)
                    ref.index = 0
                    key = '\u0001'
                } else {
                    out = CharArray(length)
                    ref.index = 0
                    key = '\u0000'
                }
                while (true) {
                    val idx = ref.index
                    if (idx >= length) {
                        chars = out
                        break
                    }
                    // A flag byte of 1 at this index selects one two-argument method; any other
                    // value selects another. Both get the char and the current key.
                    if (bytes[idx].toInt() == 1) {
                        val c = chars[idx]
                        out[idx] = try {
                            val args = arrayOf<Any?>(c.code, key.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1736198367]
                            if (method == null) {
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val cls = ReflectionCache.loadClass(
                                    (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 2947,
                                    Color.blue(0) + 38,
                                    AndroidCharacter.getMirror('0') - 48
                                ) as Class<*>
                                val seed = (nameSeed and 1).toByte()
                                val seed2 = (seed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildName(seed, seed2, seed2.toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                cache[-1736198367] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val c = chars[idx]
                        out[idx] = try {
                            val args = arrayOf<Any?>(c.code, key.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[214171600]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    58 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    46 - ExpandableListView.getPackedPositionType(0L),
                                    (12587 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.java, Int::class.java)
                                cache[214171600] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Each output char becomes the key for the next position, so every result
                    // depends on all earlier ones.
                    key = out[ref.index]
                    // The loop has no increment of its own, so it ends only if this reflected
                    // call, given ref twice, moves ref.index forward.
                    try {
                        val args = arrayOf<Any?>(ref, ref)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1749183908]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.loadClass(
                                2206 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                Drawable.resolveOpacity(0, 0) + 28,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>
                            val seed = 0.toByte()
                            val seed2 = seed
                            val name = arrayOfNulls<Any>(1)
                            buildName(seed, seed2, seed2.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var pos: Int
            if (rotation > 0) {
                // This rotates left by rotation and needs rotation ≤ length. For example, "abcde"
                // with rotation 2 has split 3: "ab" is copied to positions 3..4 and "cde" to 0..2,
                // giving "cdeab".
                val rotated = CharArray(length)
                pos = 0
                System.arraycopy(chars, 0, rotated, 0, length)
                val split = length - rotation
                System.arraycopy(rotated, 0, chars, split, rotation)
                System.arraycopy(rotated, rotation, chars, 0, split)
            } else {
                pos = 0
            }
            // ref.index serves only as a loop variable here. For example, "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    ref.index = pos
                    pos = ref.index
                    if (pos >= length) {
                        break
                    }
                    reversed[pos] = chars[length - pos - 1]
                    pos++
                }
                chars = reversed
            }
            // params[2] is the shift, so with shift 3 a 'd' becomes 'a'. A shift of zero or less
            // leaves the chars unchanged.
            if (shift > 0) {
                ref.index = 0
                // These counter updates do not affect the chars produced by this loop.
                val round = cipherRoundB + 103
                cipherRoundA = round % 128
                while (true) {
                    var idx = ref.index
                    if (idx >= length) {
                        break
                    }
                    chars[idx] = chars[idx] - params[2]
                    idx++
                    ref.index = idx
                    val nextRound = cipherRoundB + 43
                    cipherRoundA = nextRound % 128
                }
            }
            result[0] = String(chars)
        }
    }

    override fun equals(other: Any?): Boolean {
        // On an even round, the comparison checks identity first, then the type, then base64 and
        // then encrypted.
        var countB = accessCountB
        val round = countB + 105
        accessCountA = round % 128
        if (round % 2 == 0) {
            if (this === other) {
                return true
            }
            if (other !is ResultCamera) {
                // These counter updates happen only on a type mismatch and do not change the false
                // result.
                val nextRound = countB + 37
                accessCountA = nextRound % 128
                countB += 5
                accessCountA = countB % 128
                return false
            }
            if (base64 != other.base64) {
                return false
            }
            if (encrypted != other.encrypted) {
                return false
            }
            return true
        }
        throw NullPointerException()
    }

    override fun hashCode(): Int {
        val round = accessCountB + 119
        accessCountA = round % 128
        // This uses the same two fields as equals, so equal objects get equal hashes. For example,
        // hashes 2 and 5 give 2*31 + 5 = 67.
        val result = base64.hashCode() * 31 + encrypted.hashCode()
        // The counter updates after the hash do not affect the returned value.
        val nextRound = accessCountA + 21
        accessCountB = nextRound % 128
        return result
    }

    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        // Both the prefix and the separator come from decrypt and are interned, and the text is
        // prefix + base64 + separator + encrypted.
        decrypt("", false, intArrayOf(), prefix)
        val head = (prefix[0] as java.lang.String).intern()
        val separator = arrayOfNulls<Any>(1)
        decrypt("", false, intArrayOf(), separator)
        val text = head + base64 + (separator[0] as java.lang.String).intern() + encrypted + ""
        // The parity of accessCountA + 115 decides whether the assembled text is returned.
        val round = accessCountA + 115
        accessCountB = round % 128
        if (round % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

}
