/*
 * Holds a server session reply that Gson fills from JSON: a session token, an EngineSessionKeys
 * object and an engine type string. Equality and hashing cover all three fields, while only the
 * token and keys have getters. toString puts the fields between separator literals that a
 * companion decoder builds. The decoder maps a character table through methods it looks up by
 * reflection, caches each Method by id, and reads its input back to front.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class EngineSessionResponse(
    @field:SerializedName("session_token")
    private val sessionToken: String,
    @field:SerializedName("keys")
    private val keys: EngineSessionKeys,
    @field:SerializedName("engine_type")
    private val engineType: String
) {

    fun token(): String {
        return sessionToken
    }

    fun sessionKeys(): EngineSessionKeys {
        return keys
    }

    /**
     * Two responses are equal only when all three fields are equal; null or any other type gives
     * false.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is EngineSessionResponse) {
            return false
        }

        val that = o

        if (sessionToken == that.sessionToken) {
            if (keys == that.keys) {
                if (engineType == that.engineType) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Mixes the field hashes in field order with multiplier 31, matching equals; hashes a, b, c
     * give (31*a + b)*31 + c, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = sessionToken.hashCode()
        result = 31 * result + keys.hashCode()
        result = 31 * result + engineType.hashCode()
        return result
    }

    /**
     * The three separators come from decodeLiteral, each with an offset computed from platform
     * calls at run time, and are interned before being appended ahead of each field.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(decodeLiteral(126 - KeyEvent.getModifierMetaStateMask().toByte()).intern())
        sb.append(sessionToken)
        sb.append(decodeLiteral(127 - KeyEvent.normalizeMetaState(0)).intern())
        sb.append(keys)
        sb.append(decodeLiteral(126 - TextUtils.lastIndexOf("", '0'.toChar(), 0)).intern())
        sb.append(engineType)
        sb.append("")
        return sb.toString()
    }

    /**
     * Passes null codes and chars with an empty input and reads the decoded text back from the
     * single slot of ret.
     */
    private fun decodeLiteral(i: Int): String {
        val ret = arrayOfNulls<Any>(1)
        decodeString(null, null, i, "", ret)
        return ret[0] as String
    }

    companion object {
        /**
         * Read by decodeName, which subtracts the byte at each next position to produce each
         * following output byte.
         */
        private var cipherBytes: ByteArray? = ByteArray(0)

        /**
         * flagB and flagA pick the decodeString branch: with flagB set it decodes input bytes,
         * otherwise flagA chooses chars over codes.
         */
        private var flagA: Boolean = true

        private var flagB: Boolean = true

        /**
         * Every decoded character is read from this table at an index taken from the input and
         * shifted by the offset.
         */
        private var charTable: CharArray = CharArray(0)

        /**
         * Turned into valPrimary by a reflective call; valPrimary is then subtracted from every
         * looked-up table character.
         */
        private var keyValue: Int = 1717532579

        /**
         * Every branch fills output position i from input position len-1-i, so the text comes out
         * reversed. For codes [5, 7] with offset 2, arr3[0] is table[5] - valPrimary and arr3[1]
         * is table[3] - valPrimary. The chars and codes branches subtract the offset, while the
         * bytes branch adds it.
         */
        private fun decodeString(codes: IntArray?, chars: String?, offset: Int, input: String?, ret: Array<Any?>) {
            val inputBytes = input?.toByteArray(Charsets.ISO_8859_1)
            val charCodes = chars?.toCharArray()
            val state = DecodeState()

            // Every table entry is passed through a reflectively resolved mapping method.
            var table = charTable
            // The mapped copy is used only for this call, and charTable itself is left unchanged.
            val mapped = CharArray(table.size)
            var i = 0
            while (i < table.size) {
                val c = table[i]
                mapped[i] = rethrowingCause {
                    cachedMethod(-813560874, {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        ReflectionCache.loadClass(
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 2232,
                            28 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        ) as Class<*>
                    }, 0, Int::class.javaPrimitiveType).invoke(null, c.code) as Char
                }
                i++
            }
            table = mapped

            val valPrimary = rethrowingCause {
                cachedMethod(45616011, {
                    val start = 1477 - TextUtils.indexOf("", "")
                    val maxVolume = AudioTrack.getMaxVolume()
                    ReflectionCache.loadClass(
                        start,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 33,
                        (63797 - TextUtils.getTrimmedLength("")).toChar()
                    ) as Class<*>
                }, 1, Int::class.javaPrimitiveType).invoke(null, keyValue) as Int
            }

            // With flagB set, control skips to the input-bytes branch below.
            if (!flagB) {
                if (flagA) {
                    val arr3 = CharArray(charCodes!!.size)
                    state.length = charCodes.size
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if (index >= length) {
                            ret[0] = String(arr3)
                            return
                        }
                        length--
                        arr3[index] = (table[charCodes[length - index].code - offset].code - valPrimary).toChar()
                        advance(state) {
                            ReflectionCache.loadClass(
                                2261 - TextUtils.getTrimmedLength(""),
                                Color.blue(0) + 39,
                                TextUtils.indexOf("", "", 0).toChar()
                            ) as Class<*>
                        }
                    }
                }
                // Here the index is stepped locally, and no reflective advance call is made.
                var index = 0
                val arr3 = CharArray(codes!!.size)
                state.length = codes.size
                while (true) {
                    state.index = index
                    index = state.index
                    val length = state.length
                    if (index >= length) {
                        break
                    }
                    arr3[index] = (table[codes[length - 1 - index] - offset].code - valPrimary).toChar()
                    index++
                }
                ret[0] = String(arr3)
                return
            }

            // ISO-8859-1 bytes above 127 are signed in Kotlin, so they arrive negative before the
            // offset is added.
            val arr3 = CharArray(inputBytes!!.size)
            state.length = inputBytes.size
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    ret[0] = String(arr3)
                    return
                }
                length--
                arr3[index] = (table[inputBytes[length - index] + offset].code - valPrimary).toChar()
                // Only advance changes state.index in this loop, so the loop can end only after
                // that call moves the index up to length.
                advance(state) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0') + 2262,
                        40 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                    ) as Class<*>
                }
            }
        }

        // Moves the decode state on through a reflectively resolved method.
        private fun advance(state: DecodeState, owner: () -> Class<*>) {
            // Looks up the method cached under id 1223217429 and calls it with the same state
            // object as both arguments.
            rethrowingCause {
                cachedMethod(1223217429, owner, 2, Any::class.java, Any::class.java).invoke(null, state, state)
            }
        }

        /**
         * The cache key is the id alone: the first call for an id resolves the owner class and the
         * decoded name and stores the public method, and later calls with that id get the stored
         * Method without running owner.
         */
        private fun cachedMethod(id: Int, owner: () -> Class<*>, nameShift: Int, vararg parameterTypes: Class<*>?): Method {
            val methods = ReflectionCache.methods
            var method = methods[id]
            if (method == null) {
                val declaringClass = owner()
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, nameShift, name)
                method = declaringClass.getMethod(name[0] as String, *parameterTypes)
                methods[id] = method
            }
            return method as Method
        }

        // Failures of reflective calls are rethrown as their cause when there is one.
        private inline fun <T> rethrowingCause(block: () -> T): T {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // rethrowing the cause surfaces the target's own exception.
            try {
                return block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * The only caller passes seed 0 and start 0, so length is 1 and the loop writes the single
         * byte shift*2+114 and returns before reading source.
         */
        private fun decodeName(seed: Byte, start: Int, shift: Int, ret: Array<Any?>) {
            var position = 3 - start * 4
            val length = seed * 2 + 1
            var value = shift * 2 + 114
            val source = cipherBytes
            val out = ByteArray(length)
            val last = length - 1
            var index = 0
            if (source == null) {
                value = position + -value
            }
            while (true) {
                position++
                out[index] = value.toByte()
                // With longer output, position starts at 4 for start 0 and moves up one per byte
                // as each difference is taken from source.
                if (index == last) {
                    ret[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -source!![position]
            }
        }
    }
}
