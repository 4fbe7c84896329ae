/*
 * Supplies a CaptureUseCase through the Function0 interface: invoke delegates to create, which
 * resolves CaptureSettings and then CaptureRepository from DependencyContainer and wraps the
 * repository in a LoadCaptureUseCase. When either lookup returns null, create builds a message
 * suffix with decodeString and throws CaptureException prefixed with the missing type's simple
 * name. decodeString reads the tables and flags that init fills through seedKey and loadKeys, so
 * those must run before any decode. It also resolves helper methods by reflection, caches them in
 * ReflectionCache.methods under fixed integer keys, and gets their names from decodeBytes. The
 * counter fields are unsynchronized object-wide state updated on every invoke and decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object ColorIconButtonProvider: Function0<Any?> {
    /**
     * Passed through a reflected int-to-int method in decodeString; that method's result is
     * subtracted from every decoded character.
     */
    private var keySeed: Int = 1717532657
    /**
     * When true, decodeString decodes from the byte input and returns before reaching the
     * int-array or char paths.
     */
    private var counterDebug: Boolean = true
    /**
     * Chooses between the text (char) input path and the int-array path once the byte path is
     * skipped; false selects the int-array path.
     */
    private var useCharInput: Boolean = true
    /**
     * Lookup table indexed by shifted input values. When it is non-null, decodeString first remaps
     * every entry through a reflected method.
     */
    private var charTable: CharArray? = null
    /**
     * Scratch counters. Each one is only ever assigned a value modulo 128, and their parity
     * decides the branches in init and invoke.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var counterC: Int = 0
    private var counterD: Int = 1
    /**
     * Byte table that decodeBytes walks to build reflected method names.
     */
    private var renderD3D: ByteArray? = null
    private var DangerousA: Int = 0

    /**
     * seedKey and loadKeys set the tables and flags before any decode can run. The counters are
     * reset in between.
     */
    init {
        seedKey();
        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1
        loadKeys()
        // Worked trace: counterC is 0, so i is 93 and counterD becomes 93. Since 93 is odd, init
        // completes without throwing.
        val i: Int = counterC + 93
        counterD = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Builds the use case from the registered settings and repository.
    fun create(): CaptureUseCase {
        // Settings are resolved first. If both lookups fail, only the CaptureSettings error is
        // reported.
        val settings = DependencyContainer.resolve(CaptureSettings::class)
        return if (settings != null) {
            val captureSettings = settings as CaptureSettings
            val repository = DependencyContainer.resolve(CaptureRepository::class)
            if (repository != null) {
                val captureRepository = repository as CaptureRepository
                LoadCaptureUseCase(captureRepository)
            } else {
                val name = CaptureRepository::class.simpleName
                val maxVolume = AudioTrack.getMaxVolume()
                // AudioTrack.getMaxVolume is positive on a normal device, so shift is 128 - 1 =
                // 127. A zero volume would give 128.
                val shift = 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                val objArr = arrayOfNulls<Any>(1)
                decodeString(null, null, shift,
                    "",
                    objArr)
                // intern returns the canonical instance of the decoded suffix before it is
                // appended to the type name.
                throw CaptureException("$name${(objArr[0] as String).intern()}")
            }
        } else {
            val name2 = CaptureSettings::class.simpleName
            // AndroidCharacter.getMirror returns '0' unchanged because it has no mirror form, so
            // shift is 48 + 79 = 127, the same as in the other branch.
            val shift = AndroidCharacter.getMirror('0').code + 79
            val objArr2 = arrayOfNulls<Any>(1)
            decodeString(null, null, shift,
                "",
                objArr2)
            throw CaptureException("$name2${(objArr2[0] as String).intern()}")
        }
    }

    /**
     * counterC only changes here, and it starts even. That makes i2 = counterC + 10 always even,
     * so the use case from create is returned. For example, the first call gives counterD 1 and i2
     * 10.
     */
    override fun invoke(): CaptureUseCase {
        val i: Int = counterC + 1
        counterD = i % 128
        val useCase = create()
        val i2: Int = counterD + 9
        counterC = i2 % 128
        if (i2 % 2 == 0) {
            return useCase
        }
        throw NullPointerException()
    }

    // Decodes an obfuscated text fragment and stores it in objArr[0].
    private fun decodeString(codes: IntArray?, text: String?, shift: Int, encoded: String?, objArr: Array<Any?>) {
        // Only one of the three inputs is decoded, and the flags pick which. Each output character
        // is read back to front from its input, looked up in the table at an offset of shift, and
        // reduced by the value derived from keySeed.
        var bytes: ByteArray? = null
        if (encoded != null) {
            val i1 = counterB + 117
            counterA = i1 % 128
            bytes = (encoded as java.lang.String).getBytes("")
            val i3 = counterB + 69
            counterA = i3 % 128
        }
        var chars: CharArray? = null
        if (text != null) {
            chars = text.toCharArray()
            val i1 = counterB + 113
            counterA = i1 % 128
        }
        // DecodeState carries the loop index and length. The byte and char loops advance it only
        // through a reflected call.
        val state = DecodeState()
        var table = charTable
        // Works on a remapped copy of the table, so charTable itself is never modified.
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            for (i1 in 0 until length) {
                val c = table[i1]
                val charValue: Char = try {
                    val args = arrayOf<Any?>(c.code)
                    // The Method is looked up once, cached under this key, and reused on every
                    // later decode.
                    var method = ReflectionCache.methods[-813560874]
                    if (method == null) {
                        val i2 = 2232 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val i3 = (ViewConfiguration.getEdgeSlop() shr 16) + 28
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val cls = ReflectionCache.loadClass(
                            i2, i3,
                            (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(b, b1.toInt(), b1.toShort(), names)
                        method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-813560874] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException. Rethrowing the cause
                    // lets callers see the original exception instead.
                    throw e.cause ?: e
                }
                mapped[i1] = charValue
            }
            table = mapped
        }
        // The keySeed transformation runs once per call and is applied to every character.
        val seed = keySeed
        val intValue: Int = try {
            val args = arrayOf<Any?>(seed)
            var method = ReflectionCache.methods[45616011]
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    View.getDefaultSize(0, 0) + 1477,
                    34 - KeyEvent.normalizeMetaState(0),
                    (63797 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                ) as Class<*>
                val b: Byte = 1
                val b1 = (b - 1).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeBytes(b, b1.toInt(), b1.toShort(), names)
                method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[45616011] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (counterDebug) {
            // The byte input must be non-null here, or the !! throws NullPointerException.
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    val decoded = String(result)
                    val i1 = counterA + 5
                    counterB = i1 % 128
                    objArr[0] = decoded
                    return
                }
                // With length reduced to size - 1, index 0 reads the last byte and the last index
                // reads byte 0, so the output is the input reversed. bytes + shift must fall
                // inside the table.
                length--
                result[index] = (table!![bytes[length - index] + shift].code - intValue).toChar()
                // Nothing else in this loop changes state.index. The reflected two-argument call
                // on the state is what moves the loop toward its exit.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectionCache.methods[1223217429]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ReflectionCache.loadClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2260,
                            TextUtils.indexOf("", '0') + 40,
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        val b: Byte = 2
                        val b1 = (b - 2).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(b, b1.toInt(), b1.toShort(), names)
                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[1223217429] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Only this path subtracts shift instead of adding it, and it advances the index itself
        // instead of through reflection.
        if (!useCharInput) {
            state.length = codes!!.size
            val result = CharArray(state.length)
            var i1 = 0
            while (true) {
                state.index = i1
                i1 = state.index
                var length = state.length
                if (i1 >= length) {
                    break
                }
                length--
                result[i1] = (table!![codes[length - i1] - shift].code - intValue).toChar()
                i1++
            }
            objArr[0] = String(result)
            return
        }
        // The char input is required here. With both flags at their loadKeys values (true), this
        // path is never reached because the byte path returns first.
        state.length = chars!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (true) {
            val index = state.index
            var length = state.length
            if (index >= length) {
                objArr[0] = String(result)
                return
            }
            val i1 = counterA + 23
            counterB = i1 % 128
            // The same back-to-front indexing as the byte path, but the table offset is char code
            // minus shift.
            length--
            result[index] = (table!![chars[length - index].code - shift].code - intValue).toChar()
            try {
                val args = arrayOf<Any?>(state, state)
                var method = ReflectionCache.methods[1223217429]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        2261 - View.combineMeasuredStates(0, 0),
                        Color.argb(0, 0, 0, 0) + 39,
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                    ) as Class<*>
                    val b: Byte = 2
                    val b1 = (b - 2).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeBytes(b, b1.toInt(), b1.toShort(), names)
                    method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods[1223217429] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Decodes a method name from the byte table and stores it in objArr[0].
    private fun decodeBytes(b: Byte, i: Int, s: Short, objArr: Array<Any?>) {
        // Every call here passes s = 0, so size is 1 and last is 0. The loop then stores one byte
        // and returns before it reads the table.
        var value = b * 2 + 114
        var position = 4 - i * 3
        val size = 1 - s * 2
        val table = renderD3D
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        // With no table, the start value and position are derived from the other arguments alone.
        if (table == null) {
            value = -position + last
            position++
            index = -1
        }
        // After the first byte, each byte equals the previous value minus the next table entry, as
        // the walk moves forward through the table. ISO-8859-1 maps every byte to exactly one
        // char.
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                objArr[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val b1 = table!![position]
            position++
            value = -b1 + value
        }
    }

    /**
     * Must run before decodeBytes, which reads renderD3D.
     */
    private fun seedKey() {
        renderD3D = byteArrayOf()
        DangerousA = 40
    }

    /**
     * Resets the flags, the table and the seed to their declared initial values.
     */
    private fun loadKeys() {
        useCharInput = true
        counterDebug = true
        charTable = charArrayOf()
        keySeed = 1717532657
    }
}
