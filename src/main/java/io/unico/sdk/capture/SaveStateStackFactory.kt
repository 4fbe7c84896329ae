/*
 * Supplies a StateStack that wraps the SaveState returned by StateLookup.find; if none is found,
 * it throws CaptureException with the SaveState class name followed by a string that decodeString
 * produces. decodeString works in two passes over a slice of decodedChars. The first pass turns
 * each char into a Long through static helper methods, which are obtained by reflection from
 * classes that ClassResolver.resolve returns. The second pass narrows each Long to a Char. Those
 * Methods are cached in ClassResolver.methodCache under fixed integer keys, and decodeBytes builds
 * their names from keyBytes, so the cache and keyBytes are state shared by every decode.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Implementing the function type lets an instance be passed wherever a () -> StateStack is
 * expected; invoke just delegates to create.
 */
internal class SaveStateStackFactory : () -> StateStack {
    override fun invoke(): StateStack = create()

    /**
     * Only when find yields null does the run block build a message and throw, so create never
     * returns null.
     */
    fun create(): StateStack = StateLookup.find(SaveState::class)
        ?.let(::SaveStateStack)
        ?: run {
            val name = SaveState::class.simpleName
            val uptime = SystemClock.uptimeMillis()
            // The key char, character count and start offset come from platform calls at runtime
            // and go to decodeString in that order.
            val key = (34175 - uptime.compareTo(0L)).toChar()
            val length = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 28
            val start = 91 - ExpandableListView.getPackedPositionChild(0L)
            // Single-slot out parameter; decodeString stores its String at index 0.
            val result = arrayOfNulls<Any>(1)
            decodeString(key, length, start, result)
            throw CaptureException(name + (result[0] as String).intern())
        }

    companion object {
        private val keyBytes: ByteArray = byteArrayOf()
        /**
         * decodeString reads from index start for count characters, so start plus count must stay
         * within this array.
         */
        private var decodedChars: CharArray = charArrayOf()

        /**
         * Passed unchanged as the third argument of the second reflected method for every
         * character.
         */
        private var encodedLong: Long = -770546076392697259L

        // Decodes a protected string; the helper methods are resolved reflectively and cached.
        @JvmStatic
        private fun decodeString(flashGabPanda: Char, incompleteApt: Int, liongrounddbWet: Int, trifidDouble: Array<Any?>) {
            // state.index is the loop counter, but only the reflected advance call taking state
            // twice moves it, so each loop ends only if that call advances it.
            val state = CharDecoderState()
            // One intermediate Long per output character, filled by the first pass and read by the
            // second.
            val values = LongArray(incompleteApt)
            state.index = 0
            try {
                val cache = ClassResolver.methodCache
                while (state.index < incompleteApt) {
                    val index = state.index
                    val encoded = decodedChars[liongrounddbWet + index]
                    // Look up, else resolve and store: the first iteration caches the Method and
                    // later iterations reuse it.
                    var charMethod = cache[-227177655]
                    if (charMethod == null) {
                        val charClass = ClassResolver.resolve(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 944,
                            59 - View.MeasureSpec.getMode(0),
                            (Process.getGidForName("") + 48348).toChar()
                        ) as Class<*>
                        val nameByte = (keyBytes[2] + 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes(nameByte.toShort(), nameByte.toShort(), nameByte.toShort(), nameHolder)
                        charMethod = charClass.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        cache[-227177655] = charMethod
                    }
                    // Invoked statically with a null receiver on the char code; its result must be
                    // a boxed Long or the cast fails.
                    val charValue = (charMethod as Method).invoke(null, encoded.code) as Long
                    val position = state.index.toLong()
                    val key = encodedLong
                    var mixMethod = cache[1361024280]
                    if (mixMethod == null) {
                        val mixClass = ClassResolver.resolve(
                            TextUtils.lastIndexOf("", '0') + 3129,
                            28 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (ViewConfiguration.getTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val first = (keyBytes[2] + 1).toByte()
                        val second = keyBytes.size.toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes(first.toShort(), second.toShort(), (second - 4).toByte().toShort(), nameHolder)
                        mixMethod = mixClass.getMethod(
                            nameHolder[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1361024280] = mixMethod
                    }
                    // The character's position and the key char's code are inputs to each value,
                    // next to the per-char Long and encodedLong.
                    values[index] = (mixMethod as Method).invoke(null, charValue, position, key, flashGabPanda.code) as Long
                    var advanceMethod = cache[1381282073]
                    if (advanceMethod == null) {
                        val base = 2535 - View.combineMeasuredStates(0, 0)
                        val elapsed = SystemClock.elapsedRealtime()
                        val advanceClass = ClassResolver.resolve(
                            base,
                            elapsed.compareTo(0L) + 26,
                            View.resolveSizeAndState(0, 0, 0).toChar()
                        ) as Class<*>
                        val seed = keyBytes[2]
                        val negated = (-seed).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes((seed + 1).toByte().toShort(), negated.toShort(), (negated - 1).toByte().toShort(), nameHolder)
                        advanceMethod = advanceClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }
                // Second pass keeps the low 16 bits of each Long through toInt().toChar(), so 65L
                // and 0x10041L both give 'A'.
                val chars = CharArray(incompleteApt)
                // Reset is needed because the first pass left index at count.
                state.index = 0
                while (state.index < incompleteApt) {
                    val index = state.index
                    chars[index] = values[index].toInt().toChar()
                    var advanceMethod = cache[1381282073]
                    // It shares cache key 1381282073 with the first pass, so this branch runs only
                    // if that entry is absent when the loop reaches it.
                    if (advanceMethod == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val advanceClass = ClassResolver.resolve(
                            2536 - uptime.compareTo(0L),
                            ExpandableListView.getPackedPositionType(0L) + 27,
                            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                        ) as Class<*>
                        val seed = keyBytes[2]
                        val negated = (-seed).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes((seed + 1).toByte().toShort(), negated.toShort(), (negated - 1).toByte().toShort(), nameHolder)
                        advanceMethod = advanceClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }
                trifidDouble[0] = String(chars)
            } catch (e: Throwable) {
                // Reflective calls wrap a thrown exception in InvocationTargetException;
                // rethrowing the cause unwraps it, and a throwable with no cause is rethrown
                // itself.
                throw e.cause ?: e
            }
        }

        // Builds a method name from the key bytes, one Latin-1 character per byte.
        private fun decodeBytes(picnicFlashIme: Short, longBinges: Short, whitsundayImportantStarsAfterBusted: Short, unc: Array<Any?>) {
            // The output holds 2*third+1 bytes. The first byte is 101 minus the second argument,
            // and each later byte adds the next keyBytes entry, starting at index 4 - 2*first.
            // With (1, 1, 1) that gives 3 bytes, starting from 100 and then reading keyBytes[2]
            // and keyBytes[3]; toByte keeps only the low 8 bits of the Int sum.
            val triangleCache = whitsundayImportantStarsAfterBusted * 2 + 1
            var keyPosition = 4 - picnicFlashIme * 2
            var value = 101 - longBinges
            val winsomeQuail = ByteArray(triangleCache)
            val last = triangleCache - 1
            var ieFactsheet = 0
            while (true) {
                winsomeQuail[ieFactsheet] = value.toByte()
                if (ieFactsheet == last) {
                    unc[0] = String(winsomeQuail, Charsets.ISO_8859_1)
                    return
                }
                value += keyBytes[keyPosition]
                keyPosition++
                ieFactsheet++
            }
        }
    }
}
