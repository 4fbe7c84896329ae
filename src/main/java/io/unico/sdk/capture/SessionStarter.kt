/*
 * Supplies a SessionComponent by wrapping the SessionDependency found in InstanceRegistry, and
 * otherwise throws CaptureException with the dependency's simple name plus a decoded suffix.
 * decode first maps each entry of keys through a reflectively found static method into round keys.
 * It then runs each pair of ints through 16 rounds that xor, mix and swap two 32-bit halves.
 * methodName rebuilds the reflective method names from nameBytes, and invokeCached resolves each
 * Method once per id in ReflectionCache.methods.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration

import io.unico.sdk.capture.CaptureException

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.math.sign

@Suppress("UNCHECKED_CAST")
internal class SessionStarter : Function0<SessionComponent> {

    /**
     * If the registry holds an object of another type, the cast throws ClassCastException rather
     * than CaptureException; the length passed to decode is 28 minus getMaximumFlingVelocity() shr
     * 16.
     */
    override operator fun invoke(): SessionComponent =
        InstanceRegistry.getOrNull(SessionDependency::class)
            ?.let { it as SessionDependency }
            ?.let(::SessionComponentImpl)
            ?: throw CaptureException(
                SessionDependency::class.simpleName + decode(
                    intArrayOf(),
                    28 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                ).intern()
            )

    companion object {
        private val nameBytes = byteArrayOf()

        // Round keys for the encoded strings of this class
        private val keys = intArrayOf()

        // SessionStarter has no instance fields, so this one shared instance carries no per-call
        // state.
        val instance = SessionStarter()

        // Builds the name of a reflectively called method from the encoded name bytes
        private fun methodName(seed: Int, lengthSeed: Int, offsetSeed: Int): String {
            // Uses the same running-value scheme as LayoutProvider with other seeds: methodName(0,
            // 0, 0) and methodName(1, 0, 0) both give one-char names, starting from 108 and 107,
            // without reading nameBytes.
            var offset = offsetSeed * 3 + 4
            val length = 1 - lengthSeed * 4
            var value = 108 - seed
            val bytes = ByteArray(length)
            val last = length - 1
            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                if (i == last) {
                    return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                value -= nameBytes[offset]
                i++
                offset++
            }
        }

        // Calls a static method of a loaded class; the method lookup is cached by id
        private fun invokeCached(id: Int, vararg args: Any?, lookup: () -> Method): Any? {
            try {
                val methods = ReflectionCache.methods
                var method = methods[id]
                if (method == null) {
                    method = lookup()
                    methods[id] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps the InvocationTargetException from reflection so that callers see the
                // target's own exception; any other failure is rethrown unchanged.
                throw e.cause ?: e
            }
        }

        // Decodes a string stored as pairs of ints, two chars per int
        private fun decode(data: IntArray, length: Int): String {
            val state = BlockCipherState()
            val block = CharArray(4)
            // out holds two chars per int; each pass reads data[index] and data[index + 1] and
            // fills out[index * 2] through out[index * 2 + 3], while the reflective call at the
            // end of the loop is what moves state.index on.
            val out = CharArray(data.size * 2)
            // roundKeys matches keys in size, and the reads of indices 16 and 17 after the rounds
            // need at least 18 entries.
            val roundKeys = IntArray(keys.size)
            for (i in keys.indices) {
                // Each key goes through a reflectively found static method that takes an Int; the
                // Method is resolved only once, but the keys are mapped again on every decode
                // call.
                roundKeys[i] = invokeCached(556071934, keys[i]) {
                    (ReflectionCache.loadClass(
                        AndroidCharacter.getMirror('0').code + 1947,
                        26 - TextUtils.indexOf("", '0', 0),
                        (KeyEvent.normalizeMetaState(0) + 51863).toChar()
                    ) as Class<*>).getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                } as Int
            }
            state.index = 0
            while (state.index < data.size) {
                val index = state.index
                // Splits two ints into four 16-bit chars: for example, 0x00410042 gives 0x0041 in
                // block[0] and 0x0042 in block[1], because toChar keeps the low 16 bits.
                block[0] = (data[index] shr 16).toChar()
                block[1] = data[index].toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                // Since both ints were split at bit 16, left and right equal data[index] and
                // data[index + 1] again.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // permuteKeys runs on roundKeys before and after the rounds of every block, and
                // its return value is ignored; any change it makes carries into later blocks,
                // because roundKeys is never reset inside the loop.
                BlockCipherState.permuteKeys(roundKeys)
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    // The reflective call combines the state with the mixed left half into the new
                    // right half, and the old right half becomes the new left half.
                    val next = invokeCached(1314769320, state, mixed, state, state) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        (ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 2106,
                            zoomControlsTimeout.sign + 38,
                            (1 - globalActionKeyTimeout.sign).toChar()
                        ) as Class<*>).getMethod(
                            methodName(1, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                    } as Int
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the 16 rounds the halves swap back and take round keys 16 and 17.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr fills with zeros, but toChar keeps only the low 16 bits either way.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.permuteKeys(roundKeys)
                val position = state.index
                out[position * 2] = block[0]
                out[position * 2 + 1] = block[1]
                out[position * 2 + 2] = block[2]
                out[position * 2 + 3] = block[3]
                // Moves the state on to the next block
                invokeCached(-686089221, state, state) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    (ReflectionCache.loadClass(
                        Drawable.resolveOpacity(0, 0) + 58,
                        globalActionKeyTimeout.sign + 45,
                        (12587 - TextUtils.indexOf("", "", 0, 0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
            // Keeps only the first length chars, which drops any padding left in the last block.
            return String(out, 0, length)
        }
    }
}
