/*
 * Supplies the capture component as a no-argument function: invoke delegates to captureState,
 * which wraps the registered CaptureDependencies in a DefaultCaptureComponent or throws a
 * CaptureException whose message ends in a decoded suffix. The companion holds the decoder's
 * shared static state, and initNameBytes and initDecoder fill its name bytes, input flags,
 * alphabet and key seed before the singleton instance is created. decode rebuilds a string from
 * int, char or byte input by looking each value up in the alphabet, after mapping the alphabet and
 * deriving a shift through reflected helpers. decodeName builds the helpers' names, and each
 * helper Method is cached by id in ReflectionCache.methods.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

internal class ComponentStateProvider : Lambda<CaptureComponent>(0), () -> CaptureComponent {

    /**
     * The counters step modulo 128 around the call, so they stay in 0 to 127; with callCounter at
     * 1 after init, step is 120 and callCounter ends at 243 % 128 = 115.
     */
    override fun invoke(): CaptureComponent {
        val step = callCounter + 119
        callParity = step % 128
        val stepParity = step % 2
        val component = captureState()
        val next = callParity + 123
        callCounter = next % 128
        val nextParity = next % 2
        return component
    }

    fun captureState(): CaptureComponent {
        // A non-null lookup result is cast to CaptureDependencies and wrapped; null leads to the
        // exception below.
        val found: Any? = DependencyRegistry.resolve(CaptureDependencies::class)
        if (found != null) {
            val dependencies = found as CaptureDependencies
            return DefaultCaptureComponent(dependencies)
        }
        val typeName = CaptureDependencies::class.simpleName
        // offset is the value decode adds to each byte before indexing the alphabet; it comes from
        // a platform constant plus 128.
        val offset = KeyEvent.getModifierMetaStateMask().toByte() + 128
        val decoded = arrayOfNulls<Any>(1)
        // decode writes into decoded[0] instead of returning a value. Passing chars as null and
        // bytes non-null matters, since the byte path reads bytes and initDecoder sets
        // useByteInput.
        decode(
            null, null, offset,
            "",
            decoded
        )
        val message = typeName + (decoded[0] as String).intern()
        throw CaptureException(message)
    }

    internal companion object {
        /**
         * Byte table decodeName reads its per-byte deltas from; set by initNameBytes.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        private var keySeed: Int = 0
        /**
         * Lookup table that decode maps each input value through; decode works on a mapped copy
         * and leaves this array as it is.
         */
        private var alphabet: CharArray? = null
        /**
         * Set by initDecoder. decode tries the byte path first, then the char path, and falls back
         * to int codes only when both flags are false.
         */
        private var useCharInput: Boolean = false
        private var useByteInput: Boolean = false
        /**
         * Branch counters stepped modulo 128 by decode; their parity picks which branch runs.
         */
        private var branchCounter: Int = 0
        private var branchParity: Int = 0
        private var callParity: Int = 0
        private var callCounter: Int = 0

        @JvmField
        val instance: ComponentStateProvider

        /**
         * Order matters: the tables and seeds are set before the instance exists, so decode can
         * run as soon as captureState is called.
         */
        init {
            initNameBytes()
            branchCounter = 0
            branchParity = 1
            callParity = 0
            callCounter = 1
            initDecoder()
            instance = ComponentStateProvider()
            val step = callCounter + 61
            callParity = step % 128
            val stepParity = step % 2
        }

        // Rebuilds a protected string into result[0] from the int, char or byte input,
        // using the lookup table and helper methods loaded by reflection.
        private fun decode(codes: IntArray?, chars: String?, offset: Int, bytes: String?, result: Array<Any?>) {
            // With branchCounter at its initial 0, step is 113, which is odd, so the decoding
            // branch runs; an even step reaches the NullPointerException at the end.
            val step = branchCounter + 113
            branchParity = step % 128
            if (step % 2 != 0) {
                // ISO-8859-1 turns each char up to 255 into one byte of the same value, giving one
                // array element per char.
                val byteInput = bytes?.toByteArray(Charsets.ISO_8859_1)
                val charInput: CharArray?
                if (chars != null) {
                    // When chars is given, a further parity check on branchCounter decides between
                    // copying it and throwing NullPointerException.
                    val check = branchCounter + 41
                    branchParity = check % 128
                    if (check % 2 == 0) {
                        chars.toCharArray()
                        throw NullPointerException()
                    }
                    charInput = chars.toCharArray()
                } else {
                    charInput = null
                }
                val cursor = DecodeCursor()
                var table = alphabet
                // Each alphabet char is passed through the reflected one-int helper cached under
                // -813560874, and the results form the table used below.
                if (table != null) {
                    val size = table.size
                    val mapped = CharArray(size)
                    var index = 0
                    while (index < size) {
                        val parity = branchParity + 57
                        branchCounter = parity % 128
                        if (parity % 2 != 0) {
                            val source = table[index]
                            val mappedChar: Char = try {
                                val args = arrayOf<Any?>(source.code)
                                val methods = ReflectionCache.methods
                                var method = methods[-813560874]
                                // On first use, the owner class is loaded through ReflectionCache
                                // and the method name comes from decodeName with start -1 and
                                // seedShift 0; the Method is then cached so later chars skip the
                                // lookup.
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        2233 - Color.alpha(0),
                                        KeyEvent.keyCodeFromString("") + 28,
                                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                                    ) as Class<*>
                                    val first: Byte = -1
                                    val second = (first + 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(first.toInt(), second.toShort(), second.toInt(), name)
                                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    methods[-813560874] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[index] = mappedChar
                            index *= 0
                        } else {
                            val source = table[index]
                            val mappedChar: Char = try {
                                val args = arrayOf<Any?>(source.code)
                                val methods = ReflectionCache.methods
                                var method = methods[-813560874]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        2233 - TextUtils.getTrimmedLength(""),
                                        27 - TextUtils.indexOf("", '0', 0),
                                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                                    ) as Class<*>
                                    val first: Byte = -1
                                    val second = (first + 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(first.toInt(), second.toShort(), second.toInt(), name)
                                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    methods[-813560874] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[index] = mappedChar
                            index++
                        }
                    }
                    table = mapped
                }
                // shift comes from the reflected helper cached under 45616011, called with
                // keySeed; it is subtracted from every char the table lookup yields.
                val seed = keySeed
                val shift: Int = try {
                    val args = arrayOf<Any?>(seed)
                    val methods = ReflectionCache.methods
                    var method = methods[45616011]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1476 - TextUtils.indexOf("", '0', 0),
                            Drawable.resolveOpacity(0, 0) + 34,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 63798).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (-first).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toShort(), (second - 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[45616011] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Reflection wraps the helper's exception; rethrowing the cause passes on the
                    // helper's own exception, as each catch in this method does.
                    throw e.cause ?: e
                }
                // Input is read back to front: for 3 bytes, out[0] takes byteInput[2], out[1]
                // takes byteInput[1] and out[2] takes byteInput[0]. Each signed byte plus offset
                // indexes the table.
                if (useByteInput) {
                    cursor.length = byteInput!!.size
                    val out = CharArray(cursor.length)
                    cursor.index = 0
                    // The loop ends only through the return, and only once the reflected call
                    // cached under 1223217429, given the cursor as both arguments, moves
                    // cursor.index up to cursor.length.
                    while (true) {
                        val index = cursor.index
                        var last = cursor.length
                        if (index >= last) {
                            result[0] = String(out)
                            return
                        }
                        last--
                        out[index] = table!![byteInput[last - index] + offset] - shift
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val methods = ReflectionCache.methods
                            var method = methods[1223217429]
                            if (method == null) {
                                val first = 2261 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                val second = TextUtils.indexOf("", "", 0) + 39
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = ReflectionCache.loadClass(
                                    first, second,
                                    ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()
                                ) as Class<*>
                                val start: Byte = -1
                                val seedShift = (start + 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(start.toInt(), seedShift.toShort(), (seedShift - 2).toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods[1223217429] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Same back-to-front walk as the byte path, but each char code minus offset
                // indexes the table.
                if (useCharInput) {
                    cursor.length = charInput!!.size
                    val out = CharArray(cursor.length)
                    cursor.index = 0
                    while (true) {
                        val index = cursor.index
                        var last = cursor.length
                        if (index >= last) {
                            result[0] = String(out)
                            return
                        }
                        val counterStep = branchParity + 53
                        branchCounter = counterStep % 128
                        val counterParity = counterStep % 2
                        last--
                        out[index] = table!![charInput[last - index].code - offset] - shift
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val methods = ReflectionCache.methods
                            var method = methods[1223217429]
                            if (method == null) {
                                val first = TextUtils.getTrimmedLength("") + 2261
                                val second = 38 - TextUtils.lastIndexOf("", '0', 0, 0)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val owner = ReflectionCache.loadClass(
                                    first, second,
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                ) as Class<*>
                                val start: Byte = -1
                                val seedShift = (start + 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(start.toInt(), seedShift.toShort(), (seedShift - 2).toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods[1223217429] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val afterStep = branchCounter + 115
                        branchParity = afterStep % 128
                        val afterParity = afterStep % 2
                    }
                }
                // Int codes are the last fallback. Unlike the other paths, this loop steps its own
                // index, so it needs no reflected call, and codes must be non-null.
                cursor.length = codes!!.size
                val out = CharArray(cursor.length)
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    var last = cursor.length
                    if (index >= last) {
                        break
                    }
                    last--
                    out[index] = table!![codes[last - index] - offset] - shift
                    index++
                }
                result[0] = String(out)
                return
            }
            throw NullPointerException()
        }

        /**
         * keySeed feeds the shift helper in decode; alphabet is copied and mapped there, never
         * written.
         */
        internal fun initDecoder() {
            useCharInput = true
            useByteInput = true
            alphabet = charArrayOf()
            keySeed = 1717532644
        }

        // Builds the name of a reflected helper method from the name byte table.
        private fun decodeName(start: Int, seedShift: Short, lengthHint: Int, result: Array<Any?>) {
            val source = nameBytes
            // Output length is 2 × lengthHint + 1, so lengthHint 2 gives 5 bytes. The first byte
            // is 2 × seedShift + 114, and each later byte adds the next table byte, read from
            // start + 5 onward.
            val size = lengthHint * 2 + 1
            var value = seedShift * 2 + 114
            var position = start + 4
            val out = ByteArray(size)
            val lastIndex = size - 1
            var written: Int
            if (source == null) {
                written = 0
                value = position + value
            } else {
                written = 0
            }
            while (true) {
                position++
                out[written] = value.toByte()
                val next = written + 1
                if (written == lastIndex) {
                    // The hibyte constructor with 0 makes each byte a char whose high byte is
                    // zero, so bytes read as 0 to 255.
                    result[0] = java.lang.String(out, 0).toString()
                    return
                }
                val delta = source!![position]
                written = next
                value += delta
            }
        }

        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 113
        }
    }
}
