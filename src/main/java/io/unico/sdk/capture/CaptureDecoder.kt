/*
 * Sends a payload to a capture client and reads four string members from its JSON reply. The
 * member names are not written as literals; a private decoder in the companion produces them at
 * run time. The companion's init block fills a name table, sets mode flags and a character table,
 * then decodes four keys into public fields, and fetchValues runs the same decoder again for its
 * own lookups. The decoder reads its input backwards, shifts each code by an offset and looks it
 * up in a character table remapped through reflected static methods, which are cached by integer
 * key in ReflectionCache. All decoder state lives in companion fields that every decode call reads
 * and writes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.Gson

import java.lang.reflect.Method

import org.json.JSONObject

/**
 * Instances hold only the client used for each fetch; the decoding tables and counters belong to
 * the companion.
 */
class CaptureDecoder constructor(private val client: CaptureClient) {
    /**
     * Serializes payload with Gson, sends it, parses the reply and reads four members whose names
     * come from decode: the first two go into PrimaryValues and the last two into SecondaryValues,
     * in that order. JSONObject.getString throws JSONException when a member is missing or null,
     * and this method does not catch it.
     */
    fun fetchValues(payload: Any): Pair<PrimaryValues, SecondaryValues> {
        val client = this.client
        val json: String = Gson().toJson(payload)
        val response = client.send(CaptureRequest(json))
        // A null reply becomes an empty string, which the JSONObject constructor rejects with a
        // JSONException, so a missing response surfaces as a parse failure rather than a null
        // dereference.
        val body = response ?: ""
        val responseObject = JSONObject(body)
        // Each offset is a base near 127 adjusted by a platform call with a fixed argument;
        // MeasureSpec.getSize(0) extracts the size bits of 0, which are 0, so this offset is 127.
        val firstOffset = 127 - View.MeasureSpec.getSize(0)
        val firstOut = arrayOfNulls<Any>(1)
        decode(null, null, firstOffset, "", firstOut)
        // decode leaves its result in firstOut[0], and the cast expects a String there; intern
        // returns the canonical instance for equal text.
        val first: String = responseObject.getString((firstOut[0] as String).intern())
        val minVolume = AudioTrack.getMinVolume()
        // The if-chain reduces the float to its sign (-1, 0 or 1) before adding it, so only
        // whether the minimum volume is positive, zero or negative changes the offset.
        val secondOffset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 127
        val secondOut = arrayOfNulls<Any>(1)
        decode(null, null, secondOffset, "", secondOut)
        val second: String = responseObject.getString((secondOut[0] as String).intern())
        val thirdOffset = 127 - ExpandableListView.getPackedPositionGroup(0L)
        val thirdOut = arrayOfNulls<Any>(1)
        decode(null, null, thirdOffset, "", thirdOut)
        val third: String = responseObject.getString((thirdOut[0] as String).intern())
        val fourthOffset = 127 - TextUtils.getOffsetAfter("", 0)
        val fourthOut = arrayOfNulls<Any>(1)
        decode(null, null, fourthOffset, "", fourthOut)
        val fourth: String = responseObject.getString((fourthOut[0] as String).intern())
        val primary = PrimaryValues(first, second)
        val secondary = SecondaryValues(third, fourth)
        return Pair(primary, secondary)
    }

    companion object {
        /**
         * Byte table that methodName adds up as running deltas; initNameTable fills it before the
         * first decode runs in init.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Selects the byte path in decode; it is checked before decodeChars, so when both are true
         * the byte path wins.
         */
        private var decodeBytes = false
        /**
         * Character table that every decode path indexes; decode remaps a copy of it on each call
         * and never writes that copy back here.
         */
        private var alphabet: CharArray? = null
        /**
         * Passed through a reflected method in decode to get the value subtracted from every
         * decoded character.
         */
        private var keyBase = 0
        private var decodeChars = false
        /**
         * Bookkeeping counters that decode and init rewrite modulo 128; they do not enter the
         * character arithmetic.
         */
        private var decodeCounter = 0
        private var decodeCheck = 0
        private var initCounter = 0
        private var initCheck = 0

        /**
         * Set once in the companion init to the first decoded key; fetchValues does not read these
         * four fields and decodes its own keys instead.
         */
        @JvmField
        @Deprecated("")
        var firstDecodedKey: String? = null

        @JvmField
        @Deprecated("")
        var secondDecodedKey: String? = null

        @JvmField
        @Deprecated("")
        var thirdDecodedKey: String? = null

        @JvmField
        @Deprecated("")
        var fourthDecodedKey: String? = null

        /**
         * Order matters: the name table, counters, flags and alphabet must all be set before the
         * first decode call, because decode reads every one of them. The offsets below are built
         * like those in fetchValues; for example, the scroll bar fade duration is far below 65536,
         * so shr 16 yields 0 and that offset is 127.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeCheck = 1
            initCounter = 0
            initCheck = 1
            initAlphabet()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // Scroll friction is positive, so its sign is 1 and the offset is 128 - 1 = 127.
            val firstOffset = 128 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
            val firstOut = arrayOfNulls<Any>(1)
            decode(null, null, firstOffset, "", firstOut)
            firstDecodedKey = (firstOut[0] as String).intern()
            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val secondOffset = (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) + 126
            val secondOut = arrayOfNulls<Any>(1)
            decode(null, null, secondOffset, "", secondOut)
            secondDecodedKey = (secondOut[0] as String).intern()
            val thirdOffset = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127
            val thirdOut = arrayOfNulls<Any>(1)
            decode(null, null, thirdOffset, "", thirdOut)
            thirdDecodedKey = (thirdOut[0] as String).intern()
            val fourthOffset = 126 - MotionEvent.axisFromString("")
            val fourthOut = arrayOfNulls<Any>(1)
            decode(null, null, fourthOffset, "", fourthOut)
            fourthDecodedKey = (fourthOut[0] as String).intern()
            val tick = initCounter + 41
            initCheck = tick % 128
            if (tick % 2 == 0) {
                val crash = 5 / 0
            }
        }

        /**
         * Decodes a string from one of the given inputs through the character table,
         * writing the result into out[0].
         */
        private fun decode(ints: IntArray?, chars: String?, offset: Int, byteSource: String?, out: Array<Any?>) {
            // Every caller passes null for ints and chars, so the input used is chosen by the mode
            // flags, not by which argument is non-null.
            var source: Any? = byteSource
            val entry = decodeCheck + 115
            var mixed = entry % 128
            decodeCounter = mixed
            if (byteSource != null) {
                mixed += 47
                decodeCheck = mixed % 128
                source = (byteSource as java.lang.String).getBytes("")
            }
            // Each path dereferences its own input with !!, so the path the flags select needs its
            // matching input to be non-null.
            val bytes = source as ByteArray?
            val charInput = chars?.toCharArray()
            // DecodeState carries index and length between the loops below and the reflected
            // helper that advances the index.
            val state = DecodeState()
            var table = alphabet
            // The alphabet is copied char by char through a reflected int-to-Char static method
            // into a new array; the shared alphabet stays unchanged, so this remapping is repeated
            // on every call.
            if (table != null) {
                val tick = decodeCheck + 125
                decodeCounter = tick % 128
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val loopTick = decodeCounter + 125
                    decodeCheck = loopTick % 128
                    val original = table[index]
                    val mappedChar: Char
                    try {
                        val methodCache = ReflectionCache.methodCache
                        // The Method is resolved once and kept in ReflectionCache.methodCache
                        // under this key, so later calls skip class resolution and name building.
                        var method = methodCache.get(-813560874)
                        if (method == null) {
                            val classId = Drawable.resolveOpacity(0, 0) + 2233
                            val pointLength = PointF.length(0.0f, 0.0f)
                            // The class comes from ReflectionCache.resolveClass and the name from
                            // methodName; the method must be public for getMethod to find it and
                            // static because invoke gets a null receiver.
                            val type = ReflectionCache.resolveClass(
                                classId,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 28,
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            methodName(zero.toInt(), minusOne, (minusOne + 1).toByte().toInt(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(-813560874, method)
                        }
                        mappedChar = (method as Method).invoke(null, original.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's failure in an
                        // InvocationTargetException; rethrowing its cause lets callers see the
                        // original exception, while failures that have no cause are rethrown as
                        // they are.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            // Local copy of the companion field, passed to the reflected method below.
            val keyBase = this.keyBase
            val baseValue: Int
            try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache.get(45616011)
                if (method == null) {
                    val type = ReflectionCache.resolveClass(
                        Color.green(0) + 1477,
                        34 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 63797).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    methodName(zero.toInt(), minusOne, (-minusOne).toByte().toInt(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methodCache.put(45616011, method)
                }
                // This result is subtracted from every looked-up character code, so it acts as one
                // shift for the whole string.
                baseValue = (method as Method).invoke(null, keyBase) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // decodeBytes is checked first, then decodeChars, and otherwise the int array is used.
            // All three loops share one formula: output position i reads input position
            // length-1-i, so for length 3, position 0 reads input 2 and position 2 reads input 0.
            if (!decodeBytes) {
                if (decodeChars) {
                    state.length = charInput!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if (index < length) {
                            length--
                            result[index] = (table!![charInput[length - index].code - offset].code - baseValue).toChar()
                            try {
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache.get(1223217429)
                                if (method == null) {
                                    val type = ReflectionCache.resolveClass(
                                        2261 - Color.argb(0, 0, 0, 0),
                                        39 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                        Color.argb(0, 0, 0, 0).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val minusOne = (zero - 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    methodName(zero.toInt(), minusOne, (minusOne + 3).toByte().toInt(), nameOut)
                                    // Looked up with two Object parameters and invoked below with
                                    // the same DecodeState in both positions.
                                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    methodCache.put(1223217429, method)
                                }
                                // advances the state's index
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val tick = decodeCheck + 121
                            decodeCounter = tick % 128
                            continue
                        }
                        val text = String(result)
                        val tick = decodeCheck + 41
                        decodeCounter = tick % 128
                        if (tick % 2 != 0) {
                            val crash = 55 / 0
                            out[0] = text
                            return
                        }
                        out[0] = text
                        return
                    }
                }
                // Unlike the other two paths, this loop advances position itself instead of
                // calling the reflected helper.
                var position = 0
                state.length = ints!!.size
                val result = CharArray(state.length)
                while (true) {
                    state.index = position
                    position = state.index
                    var length = state.length
                    if (position >= length) {
                        break
                    }
                    val tick = decodeCounter + 99
                    decodeCheck = tick % 128
                    length--
                    result[position] = (table!![ints[length - position] - offset].code - baseValue).toChar()
                    position++
                }
                out[0] = String(result)
                return
            }
            // Taken when decodeBytes is true, as initAlphabet sets it; the loop leaves only
            // through the length check, because the index advances inside the reflected call.
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                val tick = decodeCounter + 55
                decodeCheck = tick % 128
                length--
                result[index] = (table!![bytes[length - index] + offset].code - baseValue).toChar()
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache.get(1223217429)
                    if (method == null) {
                        // Same cache key as the char path's helper, so whichever path runs first
                        // stores the Method and the other reuses it, even though the class
                        // arguments here are computed differently.
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val classId = 2260 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                        val nameLength = TextUtils.lastIndexOf("", '0') + 40
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.resolveClass(
                            classId,
                            nameLength,
                            (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(zero.toInt(), minusOne, (minusOne + 3).toByte().toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1223217429, method)
                    }
                    // advances the state's index
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Sets both mode flags, so decode takes the byte path, and sets the table and key base
         * that decode reads; it must run before the first decode, as the companion init ensures.
         */
        internal fun initAlphabet() {
            decodeChars = true
            decodeBytes = true
            alphabet = charArrayOf()
            keyBase = 1717532470
        }

        /**
         * Builds a reflective method name from the name byte table, writing it into out[0].
         */
        private fun methodName(sizeSeed: Int, start: Byte, base: Int, out: Array<Any?>) {
            // Name bytes form a running sum: the first byte is base * 2 + 114, and each later byte
            // adds the next nameBytes entry to the previous value, keeping only the low 8 bits.
            var value = base * 2 + 114
            val source = nameBytes
            // Callers pass start -1, so the read position begins at 3 and is incremented before
            // each table read.
            var position = start + 4
            // Every caller passes sizeSeed 0, so the name is one byte long and the loop returns on
            // its first pass without reading nameBytes.
            val size = 1 - sizeSeed * 2
            val result = ByteArray(size)
            var written: Int
            // Without a table, the start position is folded into the first value; with a table,
            // the first value is used as computed.
            if (source == null) {
                written = 0
                value = position + value
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                position++
                result[written] = value.toByte()
                if (next == size) {
                    // The String(byte[], hibyte) constructor with hibyte 0 turns each byte into
                    // the char with that low byte, so no charset takes part.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val delta = source!![position]
                written = next
                value = delta + value
            }
        }

        /**
         * Fills the table that methodName reads and sets nameSeed; the companion init calls this
         * first.
         */
        internal fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 19
        }
    }
}
