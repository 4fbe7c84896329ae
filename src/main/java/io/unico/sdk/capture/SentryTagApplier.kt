/*
 * Writes five string tags onto a Sentry IScope: four come from the provider's tag values and the
 * fifth is the constructor's value. Each tag key is rebuilt at run time by decrypt. decrypt passes
 * every character through two helper methods found by reflection, cached in
 * ClassResolver.methodCache and named by decodeName from the byte table. The companion init must
 * finish first, because it fills the byte table and key seed that decrypt and decodeName read.
 * Counter fields shared across all calls are rewritten on each call, modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.sentry.IScope
import java.lang.reflect.Method

class SentryTagApplier(private val provider: TagValuesProvider, private val value: String) {
    /**
     * Fetches the tag values once per call, then sets the keys in a fixed order: primary,
     * secondary, tertiary, quaternary, value. A null primary or tertiary value becomes an empty
     * string through the elvis operator.
     */
    fun applyTags(target: IScope) {
        val entry = callState + 7
        callCounter = entry % 128
        val tagValues = provider.getTagValues()
        target.setTag(
            decrypt("", ExpandableListView.getPackedPositionType(0L) + 14723).intern(),
            tagValues.primaryTag() ?: ""
        )
        val secondaryKey = decrypt("", 26365 - AndroidCharacter.getMirror('0').code).intern()
        var secondary = tagValues.secondaryTag()
        if (secondary == null) {
            val check = callState + 17
            callCounter = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
            secondary = ""
        }
        target.setTag(secondaryKey, secondary)
        target.setTag(
            decrypt("", 14591 - Color.alpha(0)).intern(),
            tagValues.tertiaryTag() ?: ""
        )
        val quaternaryKey = decrypt("", ExpandableListView.getPackedPositionType(0L) + 12703).intern()
        var quaternary = tagValues.quaternaryTag()
        // A null quaternary value is stored as an empty string, and callState is rewritten from
        // callCounter; for example, 104 becomes (104 + 91) % 128 = 67.
        if (quaternary == null) {
            callState = (callCounter + 91) % 128
            quaternary = ""
        }
        target.setTag(quaternaryKey, quaternary)
        target.setTag(decrypt("", 54600 - MotionEvent.axisFromString("")).intern(), value)
    }

    companion object {
        private var byteTable: ByteArray? = null
        private var byteTableSeed: Int = 0
        /**
         * XORed into every mixed character in decrypt, so initKeySeed must run before the first
         * decrypt call.
         */
        private var keySeed: Long = 0L

        // Counters that only feed branch conditions
        private var decryptCounter: Int = 0
        private var decryptState: Int = 0
        private var callCounter: Int = 0
        private var callState: Int = 0

        /**
         * The five key fields have no initializer and are assigned only in the companion init.
         * applyTags does not read them and decrypts its keys again on each call.
         */
        @JvmField
        var valueTagKey: String

        @JvmField
        var quaternaryTagKey: String

        @JvmField
        var tertiaryTagKey: String

        @JvmField
        var secondaryTagKey: String

        @JvmField
        var primaryTagKey: String

        init {
            // The table and key seed are set before any decrypt call below, because decodeName
            // reads the table and decrypt reads keySeed.
            initByteTable()
            decryptCounter = 0
            decryptState = 1
            callCounter = 0
            callState = 1
            initKeySeed()
            valueTagKey = decrypt("", 54600 - TextUtils.lastIndexOf("", '0')).intern()
            quaternaryTagKey = decrypt("", 12751 - AndroidCharacter.getMirror('0').code).intern()
            tertiaryTagKey = decrypt("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 14591).intern()
            secondaryTagKey = decrypt("", TextUtils.indexOf("", '0', 0, 0) + 26318).intern()
            primaryTagKey = decrypt("", ((Process.getThreadPriority(0) + 20) shr 6) + 14723).intern()
            // callCounter is still 0 here, since decrypt touches only the decrypt counters, so
            // callState starts at 97 for the first applyTags call.
            callState = (callCounter + 97) % 128
        }

        private fun initKeySeed() {
            keySeed = 4239018280633312351L
        }

        private fun initByteTable() {
            byteTable = byteArrayOf()
            byteTableSeed = 39
        }

        // Rebuilds a string constant through reflectively resolved helper methods
        private fun decrypt(encoded: String, seed: Int): String {
            // With decryptState at 1 after init, entry is 50, which is even, so the branch below
            // is skipped.
            val entry = decryptState + 49
            decryptCounter = entry % 128
            if (entry % 2 != 0) {
                // Always fails with an ArithmeticException
                38 / 0
            }
            val chars = encoded.toCharArray()
            // DecryptionState carries the seed and the current position into the reflective
            // helpers. Neither loop increments state.position itself, so each loop ends only once
            // the second helper has advanced it.
            val state = DecryptionState()
            state.seed = seed
            val length = chars.size
            val mixed = LongArray(length)
            state.position = 0
            while (state.position < chars.size) {
                val index = state.position
                val step = decryptState + 29
                decryptCounter = step % 128
                val c = chars[index]
                val methodCache = ClassResolver.methodCache
                val mixValue: Long
                try {
                    // Once a Method is cached under its key, later calls reuse it without
                    // resolving the class again.
                    var method = methodCache[1773614294]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ClassResolver.resolveClass(
                            1150 - Process.getGidForName(""),
                            (KeyEvent.getMaxKeyCode() shr 16) + 62,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 15668).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            decodeName(0, 1, 0),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methodCache[1773614294] = method
                    }
                    mixValue = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps an exception thrown inside a helper, so rethrowing its
                    // cause lets callers see the original exception.
                    throw e.cause ?: e
                }
                // keySeed XOR the constant is applied to each helper result, so every mixed value
                // depends on both.
                mixed[index] = mixValue xor (keySeed xor 0xf21dcc7894fc6d17UL.toLong())
                try {
                    var method = methodCache[1323580577]
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val type = ClassResolver.resolveClass(
                            2590 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 27,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        // The second helper takes only the state. It is stored under the same
                        // cache key that the second loop looks up, so that loop finds the Method
                        // already cached here.
                        method = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        methodCache[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass turns each mixed Long into a character by keeping its low 16 bits,
            // calling the second helper after each character as the first pass does.
            val result = CharArray(length)
            state.position = 0
            while (state.position < chars.size) {
                val index = state.position
                val step = decryptState + 83
                decryptCounter = step % 128
                result[index] = mixed[index].toInt().toChar()
                try {
                    val methodCache = ClassResolver.methodCache
                    var method = methodCache[1323580577]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ClassResolver.resolveClass(
                            2589 - (Process.myTid() shr 22),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 28,
                            (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        methodCache[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // decryptState is recomputed for every character; for example, decryptState 1
                // gives decryptCounter (1 + 83) % 128 = 84, then decryptState (84 + 75) % 128 =
                // 31.
                val done = decryptCounter + 75
                decryptState = done % 128
            }
            return String(result)
        }

        // Builds a method name from the byte table
        private fun decodeName(offsetSeed: Byte, valueSeed: Int, lengthSeed: Short): String {
            // With offsetSeed 0, valueSeed 1 and lengthSeed 0, the offset is 4 and the length is
            // 1, so the loop writes only the starting byte and returns before reading the table.
            var offset = offsetSeed * 2 + 4
            val table = byteTable
            var current = valueSeed + 103
            val length = lengthSeed * 3 + 1
            val out = ByteArray(length)
            var pos = 0
            // Without a table, the start value is lowered by the offset and the offset moves on by
            // one before the loop starts.
            if (table == null) {
                val next = offset + 1
                current = -offset + current
                offset = next
            }
            // Each later byte is the previous one minus the table entry at the current offset; the
            // loop stops as soon as length bytes have been written.
            while (true) {
                val next = pos + 1
                out[pos] = current.toByte()
                if (next == length) {
                    // The hibyte String constructor gives each byte a character with a zero high
                    // byte, so no charset decoding is applied.
                    return java.lang.String(out, 0).toString()
                }
                val delta = table!![offset]
                offset++
                pos = next
                current = -delta + current
            }
        }
    }
}
