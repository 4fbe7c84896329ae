/*
 * Builds a fixed exception message by decoding it each time an instance is created, instead of
 * holding it as a literal. buildMessage derives a key, an offset and a length from platform calls.
 * decode then turns each encoded char into a Long and back into a char through helper methods it
 * finds by reflection, and decodeName builds the method names those lookups need. Each helper is
 * cached in ReflectionCache under an integer id, so the first construction resolves the classes
 * and calls getMethod, and later constructions reuse the Method objects. The companion's fields
 * are shared by every instance.
 */
package io.unico.liveness.sdk.exceptions

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.IndexCursor
import io.unico.internal.ReflectionCache
import java.lang.reflect.Method

/**
 * buildMessage is evaluated as the superclass constructor argument, so the whole decode runs again
 * on every construction even though the message takes no input.
 */
class NoAnalysisException : RuntimeException(buildMessage()) {
    companion object {
        /**
         * This supplies the running sums in decodeName, but it is read there only when a name
         * longer than one byte is built.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private var nameBytesSalt: Int = 169
        private var branchSeed: Int = 0
        private var branchMark: Int = 1
        /**
         * This key is passed unchanged as the third Long argument of the second-stage helper for
         * every character.
         */
        private val cipherKey: Long = -3455060788702140770L
        private val encodedChars: CharArray = charArrayOf()

        private fun buildMessage(): String {
            // getThreadPriority returns a nice value in -20..19, so adding 20 gives 0..39 and
            // shifting right by 6 gives 0; the key char therefore has code 1814.
            val key = (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1814).toChar()
            // getOffsetBefore returns 0 for offset 0, so decoding starts at the beginning of
            // encodedChars.
            val offset = TextUtils.getOffsetBefore("", 0)
            // Color.green(0) takes bits 8-15 of zero, which is 0, so the message is 37 characters
            // long.
            val length = Color.green(0) + 37
            val out = arrayOfNulls<Any>(1)
            decode(key, offset, length, out)
            // intern returns the pooled instance, so every exception built here shares one String
            // object as its message.
            return (out[0] as String).intern()
        }

        // Decodes the message through helpers that are looked up reflectively and cached by id.
        private fun decode(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // The cursor's index drives both loops, and only the reflective helper at the end of
            // each pass moves it, so each loop ends only once that helper has carried the index up
            // to length.
            val cursor = IndexCursor()
            val values = LongArray(length)
            cursor.index = 0
            branchMark = (branchSeed + 51) % 128
            while (cursor.index < length) {
                val index = cursor.index
                val encoded = encodedChars[offset + index]
                val expanded = try {
                    val cache = ReflectionCache.cache
                    // Under this id the Method is looked up once and stored; later passes and
                    // later instances skip class resolution and getMethod.
                    var method = cache[-591996284]
                    if (method == null) {
                        val cls = ReflectionCache.resolveClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2684,
                            (29446 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        // With lengthSeed 0, decodeName returns a one-character name, and
                        // valueSeed selects which character.
                        decodeName(zero.toShort(), one, (one - 1).toByte(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-591996284, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (t: Throwable) {
                    // Method.invoke wraps whatever the helper throws in an
                    // InvocationTargetException, so rethrowing the cause lets the helper's own
                    // exception reach the caller. Errors from the lookup itself usually carry no
                    // cause and are rethrown unchanged.
                    throw t.cause ?: t
                }
                // The second stage receives the expanded value together with this char's position,
                // cipherKey and the key code.
                val position = cursor.index.toLong()
                val transformed = try {
                    val cache = ReflectionCache.cache
                    var method = cache[1636254147]
                    if (method == null) {
                        val cls = ReflectionCache.resolveClass(
                            KeyEvent.normalizeMetaState(0) + 1209,
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            41 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero, zero, nameOut)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(
                            nameOut[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(1636254147, method)
                    }
                    (method as Method).invoke(null, expanded, position, cipherKey, key.code) as Long
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // The slot is chosen by the index read before the cursor moves, so each pass fills
                // exactly the slot for its own position.
                values[index] = transformed
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[-1194205056]
                    if (method == null) {
                        val first = 1087 - ExpandableListView.getPackedPositionGroup(0L)
                        val second = (18490 - TextUtils.lastIndexOf("", '0')).toChar()
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = ReflectionCache.resolveClass(
                            first,
                            second,
                            packedPosition.compareTo(0L) + 36
                        ) as Class<*>
                        val zero: Byte = 0
                        val two = (zero + 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), two, (two - 2).toByte(), nameOut)
                        // The advancing helper declares two Object parameters, and the same cursor
                        // is passed as both.
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1194205056, method)
                    }
                    // Advances the cursor.
                    (method as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // The second pass narrows each Long to its low 16 bits (toInt, then toChar) to get the
            // message characters.
            val chars = CharArray(length)
            // The reset is required because the first loop leaves the cursor at length, which
            // would otherwise skip this loop entirely.
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                branchMark = (branchSeed + 91) % 128
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.cache
                    // This id is the same one the first loop used for the advancing helper, so the
                    // lookup is normally already cached by now.
                    var method = cache[-1194205056]
                    if (method == null) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.resolveClass(
                            (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 1087,
                            (18492 - threadTime.compareTo(-1L)).toChar(),
                            MotionEvent.axisFromString("") + 36
                        ) as Class<*>
                        val zero: Byte = 0
                        val two = (zero + 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), two, (two - 2).toByte(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1194205056, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            out[0] = String(chars)
        }

        /**
         * Builds a helper method name as running sums over nameBytes. size is 1 - lengthSeed * 3,
         * so lengthSeed 0 gives size 1 and last 0, and the loop stores the start value as the only
         * byte and returns before it reads source. ISO_8859_1 maps each byte to the char with the
         * same code.
         */
        private fun decodeName(lengthSeed: Short, valueSeed: Byte, indexSeed: Byte, out: Array<Any?>) {
            var value = valueSeed * 2 + 102
            var position = indexSeed * 2 + 4
            val size = 1 - lengthSeed * 3
            val source = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            // When there is no source, the start value is offset by the current position and the
            // position moves one step on.
            if (source == null) {
                val previous = position
                position++
                value += previous
            }
            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                if (i == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // For longer names, each following byte adds the next source byte to the running
                // value, and toByte keeps only its low 8 bits.
                value += source!![position]
                position++
                i++
            }
        }
    }
}
