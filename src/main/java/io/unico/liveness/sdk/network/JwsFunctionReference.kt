/*
 * Wraps NativeLibWrapper.jws as a one-argument Kotlin function reference bound to a receiver.
 * invoke passes its String to invokeJws, which casts the bound receiver and returns what jws
 * returns. The reference's name and signature, handed to FunctionReferenceImpl, come from decode
 * when the object is built. decode maps each char through a method looked up reflectively,
 * combines it with cipherKey and turns the resulting longs back into chars, while nameOf builds
 * the looked-up method names from nameTable. Lookups are cached in NetworkMethodCache.methodCache
 * under fixed keys, and the companion's counters are shared by all instances and calls.
 */
package io.unico.liveness.sdk.network

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.VideoUrl
import io.unico.internal.NetworkMethodCache
import io.unico.liveness.sdk.core.NativeLibWrapper
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * wrapper is stored as the bound receiver and is cast to NativeLibWrapper only in invokeJws. A
 * receiver of another type therefore fails with ClassCastException at call time, not here.
 */
internal class JwsFunctionReference internal constructor(wrapper: Any?) :
    FunctionReferenceImpl(
        1,
        wrapper,
        NativeLibWrapper::class.java,
        run {
            val scale = TypedValue.complexToFloat(0)
            val out = arrayOfNulls<Any>(1)
            /**
             * decode fills out[0] with the name FunctionReferenceImpl reports. The companion's
             * init has already run, because class initialization comes before any constructor.
             */
            decode("", (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 62401, out)
            (out[0] as String).intern()
        },
        run {
            val out = arrayOfNulls<Any>(1)
            // Built the same way as the name above; this second string is the signature
            // FunctionReferenceImpl reports.
            decode("", 29076 - android.os.Process.getGidForName(""), out)
            (out[0] as String).intern()
        },
        0
    ),
    Function1<String, Any?> {
    // The declared return type narrows Function1's Any? to String, which Kotlin allows in an
    // override.
    override fun invoke(str: String): String {
        // Control-flow counter; the odd branch throws
        val round = flowState + 49
        flowCheck = round % 128
        val branch = if (round % 2 != 0) 55 else 45
        if (branch != 55) {
            return invokeJws(str)
        }
        invokeJws(str)
        throw NullPointerException()
    }

    // Reads flowState just as invoke does and leaves it unchanged, so within one call it computes
    // the same round value invoke did.
    fun invokeJws(wrapper: String): String {
        val round = flowState + 49
        flowCheck = round % 128
        if (round % 2 == 0) {
            return (receiver as NativeLibWrapper).jws(wrapper)
        }
        (receiver as NativeLibWrapper).jws(wrapper)
        throw NullPointerException()
    }

    companion object {
        /**
         * Set by initTables and read by nameOf. When it is null, nameOf can only finish names of
         * one byte, since any longer name reads it through !!.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var cipherState = 0
        private var cipherCheck = 1
        private var flowCheck = 0
        private var flowState = 1
        /**
         * Fixed key combined with every decoded value, by xor in one branch of decode and by
         * multiplication in the other.
         */
        private val cipherKey = 4220407568744193518L

        /**
         * Runs at class initialization, before any constructor, so the tables are set before the
         * constructor's arguments call decode.
         */
        init {
            initTables()
        }

        internal fun initTables() {
            nameTable = byteArrayOf()
            nameSeed = 28
        }

        // Decodes a string char by char; each step goes through reflectively resolved
        // helpers cached in NetworkMethodCache.methodCache
        private fun decode(text: String?, key: Int, out: Array<Any?>) {
            // text must be non-null. A null leaves chars null, and the !! below throws
            // NullPointerException.
            val chars: CharArray?
            if (text != null) {
                val round = cipherCheck + 61
                cipherState = round % 128
                if (round % 2 != 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                chars = text.toCharArray()
                val next = cipherState + 19
                cipherCheck = next % 128
            } else {
                chars = null
            }
            // url holds the key and the current char index for the reflective helpers, which
            // receive it as their state.
            val url = VideoUrl()
            url.key = key
            val length = chars!!.size
            val values = LongArray(length)
            url.index = 0
            // The first loop fills values from chars. Once url.index reaches chars.size, the
            // second loop turns values into the result. Neither loop advances url.index itself;
            // only a helper given url can.
            while (true) {
                val position = url.index
                if (position >= chars.size) {
                    val result = CharArray(length)
                    url.index = 0
                    while (true) {
                        val index = url.index
                        if (index >= chars.size) {
                            // The result has one char per input char, so its length equals text's
                            // length; an empty text gives an empty String.
                            out[0] = String(result)
                            return
                        }
                        // Only the low 16 bits of each long survive. For example, values[i] =
                        // 0x10041 gives the char 0x41.
                        result[index] = values[index].toInt().toChar()
                        try {
                            var method = NetworkMethodCache.methodCache[-400195982]
                            if (method == null) {
                                val type = NetworkMethodCache.loadClass(
                                    View.combineMeasuredStates(0, 0) + 2038,
                                    ((ViewConfiguration.getWindowTouchSlop() shr 8) + 43295).toChar(),
                                    Color.green(0) + 43
                                ) as Class<*>
                                val seed: Byte = 0
                                val step = (seed + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                nameOf(seed, step.toInt(), (-step).toByte().toInt(), name)
                                // The name from nameOf must match a public method taking two
                                // Objects, or getMethod throws NoSuchMethodException, which the
                                // catch below rethrows.
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                NetworkMethodCache.methodCache[-400195982] = method
                            }
                            (method as Method).invoke(null, url, url)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The parity of the shared counter picks how the decoded value is combined with
                // cipherKey. Both branches look up the same cached methods under the same keys, so
                // whichever branch misses the cache first stores the Method the other then reuses.
                val round = cipherState + 57
                cipherCheck = round % 128
                if (round % 2 != 0) {
                    val value = chars[position].code
                    val decoded = try {
                        var method = NetworkMethodCache.methodCache[486545053]
                        if (method == null) {
                            val base = 721 - android.os.Process.getGidForName("")
                            val marker = (40887 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val type = NetworkMethodCache.loadClass(
                                base,
                                marker,
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 38
                            ) as Class<*>
                            val seed: Byte = 0
                            val step = seed
                            val name = arrayOfNulls<Any>(1)
                            nameOf(seed, step.toInt(), (step - 1).toByte().toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            NetworkMethodCache.methodCache[486545053] = method
                        }
                        (method as Method).invoke(null, value, url, url) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The xor works on all 64 bits, but only the low 16 bits reach the result
                    // char.
                    values[position] = decoded xor (cipherKey xor 0x7c7c7f1d451dc0bL)
                    try {
                        var method = NetworkMethodCache.methodCache[-400195982]
                        if (method == null) {
                            val base = ExpandableListView.getPackedPositionType(0L) + 2038
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val type = NetworkMethodCache.loadClass(
                                base,
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 43295).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 43
                            ) as Class<*>
                            val seed: Byte = 0
                            val step = (seed + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            nameOf(seed, step.toInt(), (-step).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            NetworkMethodCache.methodCache[-400195982] = method
                        }
                        (method as Method).invoke(null, url, url)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val value = chars[position].code
                    val decoded = try {
                        var method = NetworkMethodCache.methodCache[486545053]
                        if (method == null) {
                            val type = NetworkMethodCache.loadClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 722,
                                (40887 - Drawable.resolveOpacity(0, 0)).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 40
                            ) as Class<*>
                            val seed: Byte = 0
                            val step = seed
                            val name = arrayOfNulls<Any>(1)
                            nameOf(seed, step.toInt(), (step - 1).toByte().toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            NetworkMethodCache.methodCache[486545053] = method
                        }
                        (method as Method).invoke(null, value, url, url) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The product may overflow Long and wrap silently. The low 16 bits of a
                    // product depend only on the low 16 bits of its factors, so the wrap does not
                    // change the char kept later.
                    values[position] = decoded * (cipherKey % 560636520094096395L)
                    try {
                        var method = NetworkMethodCache.methodCache[-400195982]
                        if (method == null) {
                            val base = 2038 - TextUtils.indexOf("", "")
                            val marker = (43295 - Color.green(0)).toChar()
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val type = NetworkMethodCache.loadClass(
                                base,
                                marker,
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 42
                            ) as Class<*>
                            val seed: Byte = 0
                            val step = (seed + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            nameOf(seed, step.toInt(), (-step).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            NetworkMethodCache.methodCache[-400195982] = method
                        }
                        (method as Method).invoke(null, url, url)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Builds a reflective method name from the byte table
        private fun nameOf(seed: Byte, shift: Int, start: Int, out: Array<Any?>) {
            // Builds a name of 1 - seed * 4 bytes. The first byte starts from 105 - shift * 2,
            // lowered by last when the table is null, and each further byte is the previous value
            // minus the next table entry. Every call in this file passes seed 0, so its names are
            // one byte long and the table is never read.
            var value = 105 - shift * 2
            var position = start + 4
            val table = nameTable
            val size = 1 - seed * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            if (table == null) {
                index = 0
                value = -last + value
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so a negative byte becomes a
                    // char from 0x80 to 0xFF.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // position is bumped before each read, so the first table entry read is at index
                // start + 5.
                position++
                val delta = table!![position]
                index = next
                // Each next value is the previous value minus the table entry. toByte at the next
                // step keeps only its low 8 bits.
                value = -delta + value
            }
        }
    }
}
