/*
 * Builds capture settings from the session held by a capture context. The settings also carry
 * strings that are rebuilt at runtime by a companion-object decoder. The decoder converts each
 * encoded character through static methods found by reflection, which are resolved once and then
 * cached by numeric id. The companion keeps shared mutable counters: callCount and callState are
 * advanced on each build, and decodeState and decodeCount choose which indexing branch the decoder
 * takes. The static initializer must fill both tables before anything is decoded, because
 * decodeString reads encodedChars and decodeKey, and the reflective lookups read nameBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies CaptureSettings from the session data of the given capture context, and keeps no state
 * of its own beyond that context.
 */
internal class DefaultCaptureSettingsSource(private val captureContext: CaptureContext) :
    CaptureSettingsSource {
    override fun buildSettings(): CaptureSettings {
        // Updates the shared counter modulo 128; the value does not feed into the settings that
        // are returned.
        callCount = (callState + 67) % 128
        val sessionData = captureContext.sessionData()
        val url = sessionData.url()
        val token = sessionData.token()
        val webServiceUrl = sessionData.webServiceUrl()
        val captureIdentifier = sessionData.captureIdentifier()
        val validation = sessionData.validation()
        // Obtains a string for the session through a numeric dispatch call, passing the session's
        // identity hash. If that call returns null, a decoded default string is used in its place.
        var str: String? = SessionData.dispatch(
            arrayOf<Any?>(sessionData),
            -1421518859,
            1421518859,
            System.identityHashCode(sessionData)
        ) as String?
        if (str == null) {
            callState = (callCount + 57) % 128
            val fallback = arrayOfNulls<Any>(1)
            // The arguments reduce to key char 6166, length 12 and offset 0, because argb of all
            // zeros is 0, a millisecond duration shifted right by 16 is 0, and -1 minus indexOf on
            // an empty string (-1) is 0.
            decodeString(
                (6166 - Color.argb(0, 0, 0, 0)).toChar(),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 12,
                -1 - TextUtils.indexOf("", '0', 0),
                fallback
            )
            str = (fallback[0] as String).intern()
        }
        val out = arrayOfNulls<Any>(1)
        // This uses the same key, length and offset as the fallback above, so it decodes the same
        // 12 characters.
        decodeString(
            (KeyEvent.normalizeMetaState(0) + 6166).toChar(),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 12,
            ViewConfiguration.getScrollBarFadeDuration() shr 16,
            out
        )
        val label = (out[0] as String).intern()
        // Arguments are positional: the decoded label, then the dispatched or fallback string,
        // then the session fields. The sixth, ninth and tenth arguments are always null here.
        val choice = CaptureSettings(label, str, validation, webServiceUrl, url, null, captureIdentifier, token, null, null)
        callState = (callCount + 85) % 128
        return choice
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var encodedChars: CharArray? = null
        private var decodeKey = 0L
        private var decodeCount = 0
        private var decodeState = 0
        private var callCount = 0
        private var callState = 0
        lateinit var defaultLabel: String

        /**
         * Order matters here. Both tables and the counters must be set before decodeString runs,
         * because the decoder indexes encodedChars, mixes with decodeKey and needs decodeState to
         * be odd.
         */
        init {
            initNameTable()
            decodeCount = 0
            decodeState = 1
            callCount = 0
            callState = 1
            initCharTable()
            val key = ((ViewConfiguration.getTapTimeout() shr 16) + 6166).toChar()
            val minVolume = AudioTrack.getMinVolume()
            val out = arrayOfNulls<Any>(1)
            // The length is 12 minus the sign of the minimum volume, so a minimum volume of 0.0
            // gives 12.
            decodeString(
                key,
                12 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                KeyEvent.getModifierMetaStateMask().toByte() + 1,
                out
            )
            defaultLabel = (out[0] as String).intern()
            // With callState set to 1 just above, step is 34. That is even, so callCount becomes
            // 34 and nothing is thrown.
            val step = callState + 33
            callCount = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 162
        }

        private fun initCharTable() {
            encodedChars = charArrayOf()
            decodeKey = -1503526508918073581L
        }

        /**
         * Decodes length characters starting at offset in encodedChars into out[0]. The first pass
         * turns each source character into a mixed Long. The second pass narrows each Long to a
         * Char.
         */
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            val cursor = IndexCursor()
            val values = LongArray(length)
            cursor.index = 0
            // The loop ends only when the reflectively invoked advance moves cursor.index up to
            // length. It does not increment the index itself.
            while (cursor.index < length) {
                val position = cursor.index
                val step = decodeState + 103
                decodeCount = step % 128
                // decodeState stays odd, because it is set from an even decodeCount plus 71. As a
                // result step is even, for example 1 + 103 = 104, and the branch that reads offset
                // + position is the one that runs.
                if (step % 2 != 0) {
                    val source = encodedChars!![offset ushr position]
                    val value = lookupCharValue(source) {
                        ReflectionRegistry.loadClass(
                            944 - TextUtils.getOffsetBefore("", 0),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 59,
                            (Color.green(0) + 48347).toChar()
                        )
                    }
                    // The mixing step combines the looked-up value, the position, the table key
                    // decodeKey and the key char through a cached static method.
                    values[position] = mixValue(value, position.toLong(), key) {
                        ReflectionRegistry.loadClass(
                            3128 - View.resolveSize(0, 0),
                            ImageFormat.getBitsPerPixel(0) + 29,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar()
                        )
                    }
                    advance(cursor) {
                        ReflectionRegistry.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 2535,
                            TextUtils.indexOf("", '0', 0) + 28,
                            View.MeasureSpec.getSize(0).toChar()
                        )
                    }
                } else {
                    val source = encodedChars!![offset + position]
                    val value = lookupCharValue(source) {
                        ReflectionRegistry.loadClass(
                            943 - ImageFormat.getBitsPerPixel(0),
                            59 - TextUtils.getOffsetAfter("", 0),
                            (48346 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        )
                    }
                    values[position] = mixValue(value, position.toLong(), key) {
                        ReflectionRegistry.loadClass(
                            View.combineMeasuredStates(0, 0) + 3128,
                            28 - KeyEvent.getDeadChar(0, 0),
                            TextUtils.indexOf("", "").toChar()
                        )
                    }
                    advance(cursor) {
                        val classId = TextUtils.lastIndexOf("", '0') + 2536
                        val classLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 27
                        val distance = PointF.length(0.0f, 0.0f)
                        ReflectionRegistry.loadClass(
                            classId,
                            classLength,
                            (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1).toChar()
                        )
                    }
                }
            }
            val chars = CharArray(length)
            cursor.index = 0
            // decodeCount holds an even step modulo 128 at this point, so adding 71 keeps
            // decodeState odd for the next call.
            decodeState = (decodeCount + 71) % 128
            while (cursor.index < length) {
                val position = cursor.index
                decodeCount = (decodeState + 53) % 128
                // Only the low 16 bits of each mixed Long survive the narrowing through Int to
                // Char.
                chars[position] = values[position].toInt().toChar()
                advance(cursor) {
                    val classId = AndroidCharacter.getMirror('0').code + 2487
                    val distance = PointF.length(0.0f, 0.0f)
                    ReflectionRegistry.loadClass(
                        classId,
                        27 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                        KeyEvent.getDeadChar(0, 0).toChar()
                    )
                }
            }
            out[0] = String(chars)
        }

        // Reflective helpers are resolved once and cached by id in the shared registry.
        private inline fun cachedMethod(id: Int, resolve: () -> Method): Method {
            val cache = ReflectionRegistry.methodCache
            var method = cache[id]
            if (method == null) {
                method = resolve()
                cache[id] = method
            }
            return method as Method
        }

        private fun lookupCharValue(source: Char, owner: () -> Any?): Long {
            try {
                val method = cachedMethod(-227177655) {
                    val ownerClass = owner() as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, -1, name)
                    ownerClass.getMethod(name[0] as String, Integer.TYPE)
                }
                // The call passes the character code as an int to a static method that must return
                // a boxed Long, otherwise the cast fails.
                return method.invoke(null, source.code) as Long
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target in InvocationTargetException,
                // so the cause is rethrown to surface the original error. Any other failure is
                // rethrown as it is.
                throw e.cause ?: e
            }
        }

        private fun mixValue(value: Long, position: Long, key: Char, owner: () -> Any?): Long {
            val seed = decodeKey
            try {
                val method = cachedMethod(1361024280) {
                    val ownerClass = owner() as Class<*>
                    // The table size is narrowed to a byte and used as the name shift, and size
                    // minus 5 is used as the start. That makes the reading index begin at size
                    // minus 1.
                    val size = nameBytes!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, size.toShort(), (size - 5).toByte().toInt(), name)
                    val longType = java.lang.Long.TYPE
                    ownerClass.getMethod(name[0] as String, longType, longType, longType, Integer.TYPE)
                }
                return method.invoke(null, value, position, seed, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun advance(cursor: IndexCursor, owner: () -> Any?) {
            try {
                val method = cachedMethod(1381282073) {
                    val ownerClass = owner() as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 1, -1, name)
                    ownerClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
                // The cursor is passed as both arguments, so the target method reads and updates
                // the same IndexCursor.
                method.invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds a method name of 1 - 3*seed bytes, so seed 0 gives a single byte. The first byte
         * is 101 - shift, and each later byte subtracts the next nameBytes entry, starting at
         * start + 5, from the previous value.
         */
        private fun decodeMethodName(seed: Int, shift: Short, start: Int, out: Array<Any?>) {
            var index = start + 4
            val source = nameBytes
            val size = 1 - seed * 3
            var value = 101 - shift
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // Without a table, the first value comes from the start index instead of the shift.
            if (source == null) {
                value = -last + index
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                val next = position + 1
                if (position == last) {
                    // Each byte is masked to 0..255 before it becomes a Char, so negative bytes
                    // map to the upper Latin-1 range rather than to negative codes.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val b = source!![index]
                position = next
                value = -b + value
            }
        }
    }
}
