/*
 * Reports failures to Sentry. initialize takes options from the provider, sets their DSN to a
 * string built by decode, lets the configurator adjust them and keeps the hub the factory builds
 * from them. log turns a throwable into a SentryEvent with a logger name from decode, the
 * throwable's message and the caller's date, then captures it through that hub; when capture
 * returns an id, the caller's message goes to the scope setter. initialize must run before log,
 * because until then clientRef is null and log builds the event but sends nothing. The companion's
 * static init sets up key and table state once for all instances, plus the tag string.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.sentry.Hub
import io.sentry.IHub
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.protocol.Message
import java.lang.reflect.Method
import java.util.Date

/**
 * Each dependency is a single-function interface, and initialize and log call them in a fixed
 * order; the no-argument constructor supplies the defaults.
 */
class EventLogger(
    private val options: OptionsConfigurator,
    private val optionsProvider: OptionsProvider,
    private val hubFactory: HubFactory,
    private val exceptionConverter: ExceptionConverter,
    private val scopeSetter: ScopeSetter
) : ILogger {

    /**
     * The logger UnicoCheckLoader registers: Sentry's own options, a hub over them, the failure as
     * the event, and the message as a breadcrumb on the scope.
     */
    constructor() : this(
        OptionsConfigurator {},
        OptionsProvider { SentryOptions() },
        HubFactory { Hub(it) },
        ExceptionConverter { SentryEvent(it) },
        ScopeSetter { Sentry.addBreadcrumb(it) }
    )

    /**
     * Hub that initialize creates; while it is null, log skips both the capture and the scope
     * update.
     */
    private var clientRef: IHub? = null

    // Sets the DSN on the options and creates the client from them.
    override fun initialize() {
        val entryTick = flowTickEven + 45
        flowTickOdd = entryTick % 128
        // The default provider returns a new SentryOptions on each call, so each initialize starts
        // from fresh options.
        val options = optionsProvider.provide().apply {
            val out = arrayOfNulls<Any>(1)
            // decode returns its string through the single slot of out, which it fills when it
            // returns normally.
            decode(
                "",
                "",
                "\u0000\u0000\u0000\u0000",
                TextUtils.getTrimmedLength("") + 1942666032,
                KeyEvent.normalizeMetaState(0).toChar(),
                out
            )
            // The DSN is set before configure runs, so the configurator sees it and can still
            // replace it.
            setDsn((out[0] as String).intern())
        }
        // Runs after the DSN is set and before the hub is built, so every change the configurator
        // makes is in the options the hub receives.
        this.options.configure(options)
        clientRef = hubFactory.create(options)
        val exitTick = flowTickOdd + 95
        flowTickEven = exitTick % 128
        if (exitTick % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * The message argument does not go into the event. It goes only to the scope setter, and only
     * when the capture returned an id. The default setter sends it to the static Sentry
     * breadcrumbs, not to clientRef.
     */
    override fun log(message: String, throwable: Throwable, date: Date) {
        val event = exceptionConverter.convert(throwable).apply {
            val out = arrayOfNulls<Any>(1)
            decode(
                "",
                "",
                "\u0000\u0000\u0000\u0000",
                KeyEvent.getModifierMetaStateMask().toByte() + 1139947908,
                Drawable.resolveOpacity(0, 0).toChar(),
                out
            )
            setLogger((out[0] as String).intern())
            // The event message is the throwable's message, which can be null.
            setMessage(Message().apply { setMessage(throwable.message) })
            // The timestamp is the caller's date, not the time of capture.
            setTimestamp(date)
        }

        // With no hub, nothing is captured and the scope is left alone.
        clientRef?.let {
            val checkTick = flowTickOdd + 43
            flowTickEven = checkTick % 128
            // captureEvent returns a SentryId; only a non-null result leads to the scope update.
            if (it.captureEvent(event) != null) {
                val sentTick = flowTickEven + 55
                flowTickOdd = sentTick % 128
                if (sentTick % 2 == 0) {
                    scopeSetter.setScope(message)
                    throw NullPointerException()
                }
                // The breadcrumb is added after the capture, so it can appear on later events but
                // not on this one.
                scopeSetter.setScope(message)
            }
        }
        val exitTick = flowTickEven + 37
        flowTickOdd = exitTick % 128
    }

    companion object {
        /**
         * decode XORs this mask with each of the three key fields before mixing them into an
         * output char.
         */
        private const val KEY_MASK = -0x5bd676ffe12e407cL

        /**
         * decodeName reads bytes from this table and sums them into method names; initNameTable
         * sets it.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        /**
         * longKey, charKey and intKey are set by initKeys, which the static init calls before the
         * first decode.
         */
        private var longKey = 0L
        private var charKey = '\u0000'
        private var intKey = 0

        // Counters that drive the opaque branch checks; the even one stays even and the odd one odd.
        private var cipherTickEven = 0
        private var cipherTickOdd = 0
        private var flowTickEven = 0
        private var flowTickOdd = 0

        /**
         * Assigned once in the static init from decode's output, then interned.
         */
        @JvmField
        var tag: String

        /**
         * Order matters: the table, counters and keys must be set before decode runs, because
         * decode reads all of them.
         */
        init {
            initNameTable()
            cipherTickEven = 0
            cipherTickOdd = 1
            flowTickEven = 0
            flowTickOdd = 1
            initKeys()
            val out = arrayOfNulls<Any>(1)
            decode(
                "",
                "",
                "\u0000\u0000\u0000\u0000",
                1139947906 - Process.getGidForName(""),
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                out
            )
            tag = (out[0] as String).intern()
            val tick = flowTickEven + 35
            flowTickOdd = tick % 128
        }

        // Decodes an obfuscated string with help of reflectively resolved methods; the result is stored in out[0].
        @JvmStatic
        private fun decode(keyText: String, dataText: String, tableText: String, shift: Int, mask: Char, out: Array<Any?>) {
            var tick = cipherTickEven
            val step = tick + 89
            cipherTickOdd = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            tick += 105
            cipherTickOdd = tick % 128
            // keyText needs at least one char and tableText at least three, since indices 0 and 2
            // are written below. Once data has chars, the key is also read at index % 4, so it
            // needs four.
            val table = tableText.toCharArray()
            val data = dataText.toCharArray()
            val key = keyText.toCharArray()
            val state = CipherState()
            val keyCopy = key.copyOf()
            val tableCopy = table.copyOf()
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift).toChar()
            val result = CharArray(data.size)
            state.index = 0
            // Writes one output char per data char. state carries the index and the running value
            // between the reflective helpers.
            while (state.index < data.size) {
                val loopTick = cipherTickOdd + 125
                cipherTickEven = loopTick % 128
                // Each helper Method is resolved once and cached under a fixed int id, so later
                // iterations and later calls skip resolve and getMethod.
                val cache = ClassResolver.methodCache
                val firstIndex = try {
                    var method = cache.get(1265898568)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ClassResolver.resolve(
                            TextUtils.indexOf("", '0', 0) + 2839,
                            27 - View.resolveSizeAndState(0, 0, 0),
                            (12529 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache.put(1265898568, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Unwraps an InvocationTargetException so that the helper's own exception
                    // propagates; a throwable with no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                val secondIndex = try {
                    var method = cache.get(744575383)
                    if (method == null) {
                        val type = ClassResolver.resolve(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2749,
                            28 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache.put(744575383, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char code is scaled by 32718; for example, a char with code 2 gives
                // 65436.
                val mixedKey = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[firstIndex]
                try {
                    var method = cache.get(199378119)
                    if (method == null) {
                        val type = ClassResolver.resolve(
                            479 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            ImageFormat.getBitsPerPixel(0) + 54,
                            (23105 - Drawable.resolveOpacity(0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, nameTable!!.size.toByte(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(199378119, method)
                    }
                    (method as Method).invoke(null, state, mixedKey, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // secondIndex comes from a helper and must fall inside the key and table copies,
                // which are indexed with it here and below.
                val mixedIndex = keyCopy[secondIndex].code * 32718
                val indexChar = tableCopy[firstIndex]
                val nextChar = try {
                    var method = cache.get(-2076049582)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ClassResolver.resolve(
                            1925 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            42 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (KeyEvent.getModifierMetaStateMask().toByte() + 22069).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-2076049582, method)
                    }
                    (method as Method).invoke(null, mixedIndex, indexChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                tableCopy[secondIndex] = nextChar
                val current = state.value
                // Writing state.value back into the key means each later output char depends on
                // earlier steps.
                keyCopy[secondIndex] = current
                val position = state.index
                // The output char is the low 16 bits of the XOR of the running value, the data
                // char and the three key fields, each XORed with KEY_MASK. intKey is cut to 32
                // bits and charKey to 16 bits before they join the XOR.
                val mixed = current.code.toLong() xor data[position].code.toLong() xor
                        (longKey xor KEY_MASK) xor
                        (intKey.toLong() xor KEY_MASK).toInt().toLong() xor
                        (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                result[position] = mixed.toInt().toChar()
                state.index = position + 1
            }
            out[0] = String(result)
        }

        // Builds a method name from the name table; the result is stored in out[0].
        @JvmStatic
        private fun decodeName(offset: Int, count: Short, seed: Byte, out: Array<Any?>) {
            // Builds count * 3 + 1 bytes as a running sum. It starts at 121 - seed and adds one
            // table byte per step, reading from offset * 4 + 4. With count 0 the size is 1, so it
            // writes one byte equal to 121 - seed and returns without reading the table.
            val table = nameTable
            var value = 121 - seed
            val size = count * 3 + 1
            var position = offset * 4 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // When there is no table, the start value gains the current position and the read
            // position moves on by one.
            if (table == null) {
                value += position
                position++
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to the char with the same unsigned value, so the
                    // name has exactly size chars.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += table!![position]
                position++
            }
        }

        /**
         * Runs in the static init before decode. decode uses each of these values only after XOR
         * with KEY_MASK.
         */
        @JvmStatic
        internal fun initKeys() {
            charKey = '\ubf84'
            intKey = -476833231
            longKey = -6617607543834165372L
        }

        /**
         * Leaves the table empty, so only decodeName calls with count 0 complete, because they
         * never read it.
         */
        @JvmStatic
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 56
        }
    }
}
