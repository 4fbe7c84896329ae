/*
 * Loads a CaptureResult by awaiting the response from source and mapping it with
 * CaptureResultMapper. A private routine rebuilds a string from encoded characters and two key
 * strings, running per-character steps on a CipherState. It finds those steps by reflection
 * through ClassResolver and keeps them in ClassResolver.methodCache, so each lookup runs once per
 * cache key. The method names for the lookups come from decodeName, which reads the companion's
 * keyBytes table. The companion's fields are shared by every instance: decryptString rewrites the
 * state counters, and loadResult rewrites the resume counters.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureResultLoader(private val source: CaptureResponseSource) : CaptureResultSource {
    companion object {
        // 0xA42989001ED1BF84 as a signed Long
        private const val XOR_MASK = -0x5BD676FFE12E407CL

        /**
         * Table read by decodeName, and its size is read when looking up the step method. It is
         * null until initKeys runs, and the !! in that lookup would throw if it were still null.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        private var stateA: Int
        private var stateB: Int
        private var resumeStateA: Int
        private var resumeStateB: Int
        private var xorKeyChar: Char
        private var xorKeyInt: Int
        private var xorKeyLong: Long

        init {
            initKeys()
            stateA = 0
            stateB = 1
            resumeStateA = 0
            resumeStateB = 1
            xorKeyChar = '\ubf84'
            xorKeyInt = 517062532
            xorKeyLong = 4951221789830654800L
        }

        /**
         * Runs from the companion init before any instance exists, so keyBytes is already set when
         * decodeName or the step lookup first reads it.
         */
        internal fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 25
        }
    }

    /**
     * Decrypt an obfuscated string using XOR operations initialized from provided keys,
     * with the per-character mixing steps resolved through reflection.
     */
    private fun decryptString(keyA: String, encoded: String, keyB: String, shift: Int, seed: Char): String {
        val keyBChars = keyB.toCharArray()
        val encodedChars = encoded.toCharArray()
        val keyAChars = keyA.toCharArray()
        val state = CipherState()
        // keyA needs at least four chars for the index % 4 read, and keyB at least three for the
        // write at index 2; shorter keys throw ArrayIndexOutOfBoundsException.
        val mixedA = keyAChars.copyOf()
        val mixedB = keyBChars.copyOf()
        mixedA[0] = (mixedA[0].code xor seed.code).toChar()
        mixedB[2] = (mixedB[2].code + shift.toChar().code).toChar()
        val out = CharArray(encodedChars.size)
        // state.index drives the loop and is passed, inside the whole state object, to every
        // reflective call.
        state.index = 0
        stateA = (stateB + 53) % 128
        try {
            while (state.index < encodedChars.size) {
                stateB = (stateA + 81) % 128
                // Each method below is looked up only when its fixed key is missing from the
                // shared cache. The first pass pays for reflection, and later passes and later
                // calls reuse the stored Method.
                val cache = ClassResolver.methodCache

                var indexMethod = cache[1265898568]
                if (indexMethod == null) {
                    // The class arguments mix platform values from ViewConfiguration with
                    // constants, and the method name comes from decodeName.
                    val owner = ClassResolver.resolveClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 2838,
                        27 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        (TextUtils.getOffsetBefore("", 0) + 12529).toChar()
                    ) as Class<*>
                    indexMethod = owner.getMethod(decodeName(0, 0, 1), Any::class.java)
                    cache[1265898568] = indexMethod
                }
                // keyIndex and mixIndex both come from the state and index into mixedB and mixedA,
                // so they must fall within those arrays' sizes.
                val keyIndex = (indexMethod as Method).invoke(null, state) as Int

                var mixMethod = cache[744575383]
                if (mixMethod == null) {
                    val ownerIndex = 2749 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val friction = ViewConfiguration.getScrollFriction()
                    val owner = ClassResolver.resolveClass(
                        ownerIndex,
                        (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 27,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                    ) as Class<*>
                    mixMethod = owner.getMethod(decodeName(0, 0, 2), Any::class.java)
                    cache[744575383] = mixMethod
                }
                val mixIndex = (mixMethod as Method).invoke(null, state) as Int

                // Only the first four chars of mixedA feed this product; for example, index 6
                // reads mixedA[2].
                val scrambled = mixedA[state.index % 4].code * 32718
                val keyChar = mixedB[keyIndex]
                var stepMethod = cache[199378119]
                if (stepMethod == null) {
                    val complex = TypedValue.complexToFloat(0)
                    val owner = ClassResolver.resolveClass(
                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 479,
                        53 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (KeyEvent.normalizeMetaState(0) + 23105).toChar()
                    ) as Class<*>
                    // The name seed is the length of keyBytes, so this lookup depends on initKeys
                    // having set the table.
                    stepMethod = owner.getMethod(
                        decodeName(0, 0, keyBytes!!.size.toByte().toInt()),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[199378119] = stepMethod
                }
                (stepMethod as Method).invoke(null, state, scrambled, keyChar.code)

                val scrambledMix = mixedA[mixIndex].code * 32718
                val mixKeyChar = mixedB[keyIndex]
                var charMethod = cache[-2076049582]
                if (charMethod == null) {
                    val friction = ViewConfiguration.getScrollFriction()
                    val ownerIndex = 1926 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                    val ownerLength = (ViewConfiguration.getLongPressTimeout() shr 16) + 42
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = ClassResolver.resolveClass(
                        ownerIndex,
                        ownerLength,
                        ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 22067).toChar()
                    ) as Class<*>
                    charMethod = owner.getMethod(
                        decodeName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-2076049582] = charMethod
                }
                // The returned char goes back into mixedB and the state's value into mixedA, so
                // each output char depends on every earlier step.
                val nextChar = (charMethod as Method).invoke(null, scrambledMix, mixKeyChar.code) as Char

                mixedB[mixIndex] = nextChar
                val current = state.value
                mixedA[mixIndex] = current
                val index = state.index
                // The state value is xored with the encoded char and then with three key fields,
                // each first xored with XOR_MASK. The Long result is cut to Int and then to Char,
                // so only its low 16 bits survive.
                out[index] = ((current.code xor encodedChars[index].code).toLong()
                        xor (xorKeyLong xor XOR_MASK)
                        xor (xorKeyInt.toLong() xor XOR_MASK).toInt().toLong()
                        xor (xorKeyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = index + 1
            }
        } catch (e: Throwable) {
            // Reflective failures are reported through their underlying cause
            throw e.cause ?: e
        }
        // Reached only after every position is written; any throw inside the loop is rethrown as
        // its cause, or as itself when it has none.
        return String(out)
    }

    override suspend fun loadResult(): CaptureResult {
        // Because fetchResponse suspends, other calls sharing the companion can run between this
        // counter update and the one after the mapping.
        resumeStateB = (resumeStateA + 83) % 128
        val response = source.fetchResponse()
        // Mapping runs before the counter check, so an exception from the mapper propagates ahead
        // of anything below.
        val result = CaptureResultMapper.map(response)
        val next = resumeStateB + 43
        resumeStateA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Builds 1 - 2 * lengthSeed bytes. The first byte is 121 - valueSeed, and each later byte
     * subtracts the next keyBytes entry, starting at 4 + 2 * indexSeed. Every call in this class
     * passes lengthSeed 0, so the length is 1 and the table is never indexed.
     */
    private fun decodeName(indexSeed: Int, lengthSeed: Byte, valueSeed: Int): String {
        val length = 1 - lengthSeed * 2
        var position = indexSeed * 2 + 4
        val table = keyBytes
        var current = 121 - valueSeed
        val bytes = ByteArray(length)
        val last = length - 1
        var written = 0
        // A null table moves the start position up by one and lowers the first byte by last, which
        // is 0 for one-byte names.
        if (table == null) {
            position++
            current = -last + current
        }
        while (true) {
            bytes[written] = current.toByte()
            if (written == last) {
                // Masking with 0xff maps each byte to a char from 0 to 255 instead of
                // sign-extending negative bytes.
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            written++
            val delta = table!![position]
            position++
            current = -delta + current
        }
    }
}
