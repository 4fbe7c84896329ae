/*
 * Starts a capture session for the host app and routes the caller's payload to one of two back
 * ends. On construction it launches a coroutine on the injected dispatcher that runs an optional
 * preparation step, gated by a static feature flag. Outside code reaches the private members only
 * through the companion's static access functions. process uses the instance featureFlags to
 * choose between a direct request built with RequestBuilder and a run through FlowExecutor, and
 * results go to ResponseHandler or StatusListener. The request path, parameter keys and one
 * parameter value are built at run time by the companion's private decoders, which read static
 * tables and call helper methods found by reflection.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.onboarding.LocaleTypes
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import io.unico.sdk.capture.FeatureFlag as Feature
import java.lang.reflect.Method
import kotlin.coroutines.CoroutineContext
import kotlin.math.sign
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The coroutine context is the dispatcher alone, with no Job or exception handler. Every launch in
 * this class therefore runs on that dispatcher.
 */
class SessionInitializer(
    config: AcessoBioConfig,
    private val dispatcher: CoroutineDispatcher,
    private val context: Context,
    private val encoder: ValueEncoder,
    private val requestBuilder: RequestBuilder,
    private val statusListener: StatusListener,
    private val flowExecutor: FlowExecutor,
    private val component: SessionComponent,
    private val responseHandler: ResponseHandler,
    private val featureFlags: FeatureFlags,
    private val localeTypes: LocaleTypes,
    private val options: SessionOptions
) : CoroutineScope {

    /**
     * Created on first access, which only happens through accessSessionState. Kotlin's default
     * lazy is synchronized, so concurrent first calls still build a single SessionState.
     */
    private val sessionState: SessionState by lazy { SessionState() }
    /**
     * Built lazily like sessionState, and read only through accessTracker.
     */
    private val tracker: SessionTracker by lazy { SessionTracker() }

    /**
     * This works inside init because coroutineContext is a getter over the dispatcher constructor
     * property, which is already assigned when init runs. Construction returns without waiting for
     * the preparation.
     */
    init {
        launch(dispatcher) {
            prepareIfEnabled()
        }
    }

    override val coroutineContext: CoroutineContext
        get() = dispatcher

    /**
     * Reads the static FeatureFlags.isFeatureEnabled check rather than the injected featureFlags
     * instance, so the injected flags object does not control it. It is also reachable directly
     * through accessPrepare.
     */
    private fun prepareIfEnabled() {
        if (FeatureFlags.isFeatureEnabled(Feature.CAPTURE_PREPARATION)) {
            CapturePreparation.prepare()
        }
    }

    /**
     * Wraps the value in EncodeInput with EncodeMode.DEFAULT before delegating to the injected
     * encoder. Only accessEncode calls it.
     */
    private fun encode(value: String) =
        encoder.encode(EncodeInput(value, EncodeMode.DEFAULT))

    /**
     * A disabled featureFlags selects the direct request. An enabled one selects the flow path,
     * which ignores target.
     */
    private suspend fun process(target: String?, payload: String) {
        if (!featureFlags.isEnabled()) {
            requestSession(target, payload)
        } else {
            runFlow(payload)
        }
    }

    /**
     * A null target is reported as MISSING_TARGET, and no request is built.
     */
    private suspend fun requestSession(target: String?, payload: String) {
        if (target == null) {
            statusListener.onStatus(SessionStatus.MISSING_TARGET)
            return
        }
        // Any Exception in this block is reported as REQUEST_FAILED and is not rethrown. That
        // covers builder or network errors and a failed String cast of a decoder output.
        try {
            val withTarget = requestBuilder.target(target)
            val pathOut = arrayOfNulls<Any>(1)
            // decodeInts writes its result into pathOut[0]. The second argument is how many
            // decoded characters are kept.
            decodeInts(intArrayOf(), 42 - (ViewConfiguration.getJumpTapTimeout() shr 16), pathOut)
            val withPath = withTarget.path((pathOut[0] as String).intern())
            val firstKeyOut = arrayOfNulls<Any>(1)
            // Every decodeChars call in this class passes null text and data and an empty encoded
            // string. The branch taken inside depends on useByteInput and useTextInput.
            decodeChars(null, null, 128 - Process.getElapsedCpuTime().sign, "", firstKeyOut)
            val firstKey = (firstKeyOut[0] as String).intern()
            // The volume is reduced to its sign (-1, 0 or 1) and added to 126, so the offset is
            // 125, 126 or 127. A positive maximum volume gives 127.
            val maxVolume = AudioTrack.getMaxVolume()
            val firstValueOut = arrayOfNulls<Any>(1)
            decodeChars(
                null,
                null,
                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 126,
                "",
                firstValueOut
            )
            // The decoded key is paired with a decoded value, while the second pair below carries
            // the caller's payload unchanged.
            val firstPair = firstKey to (firstValueOut[0] as String).intern()
            val secondKeyOut = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), ViewConfiguration.getZoomControlsTimeout().sign + 5, secondKeyOut)
            val secondPair = (secondKeyOut[0] as String).intern() to payload
            // If both decoded keys were equal, mapOf would keep only the later pair, which holds
            // the payload. The package name of the context is attached to the request, and the
            // response is parsed into CaptureResponse.
            val response = withPath
                .params(mapOf(firstPair, secondPair))
                .attach(AppIdentifier(context.packageName))
                .execute<CaptureResponse>(CaptureResponse::class.java)
            // A null response is reported as EMPTY_RESPONSE, and ResponseHandler is not called.
            if (response != null) {
                responseHandler.handleResponse(response)
            } else {
                statusListener.onStatus(SessionStatus.EMPTY_RESPONSE)
            }
        } catch (e: Exception) {
            statusListener.onStatus(SessionStatus.REQUEST_FAILED)
        }
    }

    /**
     * Passes the current localeTypes.type with the payload. onResponse forwards the listener to
     * handleResult, while onError reports only REQUEST_FAILED and drops the ErrorAcessoBio
     * details.
     */
    private suspend fun runFlow(payload: String) {
        flowExecutor.execute(payload, localeTypes.type, object : ErrorListener {
            override fun onResponse(listener: ResponseListener) {
                responseHandler.handleResult(listener)
            }

            override fun onError(error: ErrorAcessoBio) {
                statusListener.onStatus(SessionStatus.REQUEST_FAILED)
            }
        })
    }

    /**
     * State here is static and shared by every SessionInitializer. It is filled once, when the
     * companion is initialized.
     */
    companion object {

        /**
         * Byte deltas read by decodeName when a name is longer than one byte.
         */
        private var nameTable: ByteArray? = null
        /**
         * Source of the round keys for decodeInts. Each entry is passed through a reflective
         * helper before use.
         */
        private var intKey: IntArray? = null
        /**
         * useByteInput is tested before this flag in decodeChars. The text branch runs only when
         * useByteInput is false.
         */
        private var useTextInput = false
        private var useByteInput = false
        /**
         * Substitution table that decodeChars indexes after mapping each entry through a helper.
         */
        private var charTable: CharArray? = null
        /**
         * Not used directly: decodeChars passes it through a helper to get the amount subtracted
         * from each table character.
         */
        private var charShift = 0

        /**
         * These four are public static fields for Java callers, filled by the companion init block
         * below.
         */
        @Deprecated("")
        @JvmField
        var legacyName: String? = null

        @Deprecated("")
        @JvmField
        var legacyKey: String? = null

        @Deprecated("")
        @JvmField
        var legacyValue: String? = null

        @Deprecated("")
        @JvmField
        var legacyLabel: String? = null

        /**
         * initNameTable and initKeys must run first, because every decoder reads the static tables
         * and flags, and decodeName dereferences nameTable with !!.
         */
        init {
            initNameTable()
            initKeys()
            val nameOut = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), 6 - (ViewConfiguration.getKeyRepeatDelay() shr 16), nameOut)
            legacyName = (nameOut[0] as String).intern()
            val keyOut = arrayOfNulls<Any>(1)
            decodeChars(null, null, 126 - TextUtils.indexOf("", '0', 0), "", keyOut)
            legacyKey = (keyOut[0] as String).intern()
            val valueOut = arrayOfNulls<Any>(1)
            decodeChars(null, null, 127 - View.MeasureSpec.makeMeasureSpec(0, 0), "", valueOut)
            legacyValue = (valueOut[0] as String).intern()
            val labelOut = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), 43 - ViewConfiguration.getGlobalActionKeyTimeout().sign, labelOut)
            legacyLabel = (labelOut[0] as String).intern()
        }

        /**
         * Each access function is a static bridge that forwards to one private member of the given
         * instance and adds no logic.
         */
        @JvmStatic
        fun accessPrepare(initializer: SessionInitializer) = initializer.prepareIfEnabled()

        @JvmStatic
        fun accessResponseHandler(initializer: SessionInitializer): ResponseHandler = initializer.responseHandler

        @JvmStatic
        fun accessEncoder(initializer: SessionInitializer): ValueEncoder = initializer.encoder

        @JvmStatic
        fun accessSessionState(initializer: SessionInitializer): SessionState = initializer.sessionState

        @JvmStatic
        fun accessComponent(initializer: SessionInitializer): SessionComponent = initializer.component

        @JvmStatic
        fun accessFeatureFlags(initializer: SessionInitializer): FeatureFlags = initializer.featureFlags

        @JvmStatic
        fun accessTracker(initializer: SessionInitializer): SessionTracker = initializer.tracker

        @JvmStatic
        fun accessEncode(initializer: SessionInitializer, value: String) = initializer.encode(value)

        @JvmStatic
        fun accessOptions(initializer: SessionInitializer): SessionOptions = initializer.options

        @JvmStatic
        fun accessStatusListener(initializer: SessionInitializer): StatusListener = initializer.statusListener

        /**
         * Suspending, so Java or Kotlin callers must invoke it from a coroutine.
         */
        @JvmStatic
        suspend fun accessProcess(initializer: SessionInitializer, target: String?, payload: String) =
            initializer.process(target, payload)

        @JvmStatic
        suspend fun accessRequestSession(initializer: SessionInitializer, target: String?, payload: String) =
            initializer.requestSession(target, payload)

        /**
         * Sets both input flags to true. decodeChars tests useByteInput first, so its byte branch
         * is the one taken.
         */
        internal fun initKeys() {
            intKey = intArrayOf()
            useTextInput = true
            useByteInput = true
            charTable = charArrayOf()
            charShift = 1717532425
        }

        internal fun initNameTable() {
            nameTable = byteArrayOf()
        }

        // Decodes a string stored as pairs of 32-bit words using a 16-round block cipher.
        private fun decodeInts(data: IntArray, length: Int, out: Array<Any?>) {
            // chars holds two slots per input int. The block starting at int index i writes chars
            // 2i through 2i+3.
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // Each key word is mapped through a static int-to-int helper. The Method is cached
            // under a fixed id, so the class lookup and getMethod run only while the cache has no
            // entry.
            val initialKey = intKey
            var key = initialKey
            if (initialKey != null) {
                val mapped = IntArray(initialKey.size)
                for (i in initialKey.indices) {
                    val value = try {
                        val cache = StringDecoderRuntime.methodCache
                        var method = cache[556071934]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = StringDecoderRuntime.loadClass(
                                1996 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 27,
                                (Color.green(0) + 51863).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x0a, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, initialKey[i]) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps the helper's exception in InvocationTargetException.
                        // Rethrowing the cause surfaces the helper's own exception.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                key = mapped
            }
            // Only the length of this first mapped array is used. roundKeys is filled from the
            // second mapping of intKey below.
            val size = key!!.size
            val roundKeys = IntArray(size)
            val currentKey = intKey
            var source = currentKey
            if (currentKey != null) {
                val mapped = IntArray(currentKey.size)
                var i = 0
                while (i < currentKey.size) {
                    val value = try {
                        val cache = StringDecoderRuntime.methodCache
                        var method = cache[556071934]
                        if (method == null) {
                            val type = StringDecoderRuntime.loadClass(
                                TextUtils.lastIndexOf("", '0') + 1996,
                                (ViewConfiguration.getTouchSlop() shr 8) + 27,
                                (51863 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x0a, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[556071934] = method
                        }
                        (method as Method).invoke(null, currentKey[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                    i++
                }
                source = mapped
            }
            System.arraycopy(source!!, 0, roundKeys, 0, size)
            state.index = 0
            // data must have an even length, because each block reads data[index] and data[index +
            // 1].
            while (state.index < data.size) {
                val index = state.index
                val word = data[index]
                // Splitting each word into 16-bit chars and rejoining them gives back the same
                // int. left and right therefore equal the two input words.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The rounds use roundKeys[0..15] and the final step uses 16 and 17, so at least
                // 18 round keys are required.
                BlockState.swapKeyOrder(roundKeys)
                // Each round XORs a key into left and mixes the result. A reflective helper turns
                // the mixed value and the state into the next word, and the halves then swap.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.mix(state.left)
                    val next = try {
                        val cache = StringDecoderRuntime.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val type = StringDecoderRuntime.loadClass(
                                TextUtils.indexOf("", "", 0, 0) + 2105,
                                39 - Color.argb(0, 0, 0, 0),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x0b, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1314769320] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // The final keys are applied across the halves, which cancels the swap made by the
                // last round.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr keeps the high half free of sign bits before it is converted to a char.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.swapKeyOrder(roundKeys)
                val position = state.index
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                // Advances state.index to the next block.
                try {
                    val cache = StringDecoderRuntime.methodCache
                    var method = cache[-686089221]
                    if (method == null) {
                        method = (StringDecoderRuntime.loadClass(
                            58 - TextUtils.getOffsetAfter("", 0),
                            SystemClock.elapsedRealtime().sign + 45,
                            (TextUtils.getOffsetBefore("", 0) + 12587).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must lie between 0 and data.size * 2, or the String constructor throws.
            // Characters past length are discarded.
            out[0] = String(chars, 0, length)
        }

        // Decodes a string by reading a substitution table backwards from the given input.
        private fun decodeChars(text: String?, data: IntArray?, offset: Int, encoded: String?, out: Array<Any?>) {
            // Only the branch selected by the flags below dereferences its input with !!. A null
            // input is safe as long as its branch is not taken.
            val bytes = encoded?.toByteArray(charset(""))
            val textChars = text?.toCharArray()
            val cursor = CharCursor()
            val initialTable = charTable
            var table = initialTable
            if (initialTable != null) {
                // Each table character is mapped through a helper. The helper's name comes from
                // decodeName with the name table size as its third argument.
                val mapped = CharArray(initialTable.size)
                for (i in initialTable.indices) {
                    val value = try {
                        val cache = StringDecoderRuntime.methodCache
                        var method = cache[-813560874]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = StringDecoderRuntime.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2233,
                                28 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (Process.getElapsedCpuTime().sign - 1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, nameTable!!.size.toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-813560874] = method
                        }
                        (method as Method).invoke(null, initialTable[i].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                table = mapped
            }
            // The subtraction amount is computed once per call from charShift and applied to every
            // output character.
            val shift = try {
                val cache = StringDecoderRuntime.methodCache
                var method = cache[45616011]
                if (method == null) {
                    val type = StringDecoderRuntime.loadClass(
                        1477 - KeyEvent.keyCodeFromString(""),
                        SystemClock.elapsedRealtime().sign + 33,
                        (63797 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 2, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[45616011] = method
                }
                (method as Method).invoke(null, charShift) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each branch reverses its input: result[position] reads input[length - 1 - position].
            // For length 3, result[0] reads input[2], result[1] reads input[1] and result[2] reads
            // input[0].
            if (useByteInput) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var last = cursor.length
                    if (position >= last) {
                        out[0] = String(result)
                        return
                    }
                    last--
                    result[position] = (table!![bytes[last - position] + offset].code - shift).toChar()
                    // The loop ends only once this helper has moved cursor.position up to
                    // cursor.length.
                    try {
                        val cache = StringDecoderRuntime.methodCache
                        var method = cache[1223217429]
                        if (method == null) {
                            val type = StringDecoderRuntime.loadClass(
                                2260 - KeyEvent.getModifierMetaStateMask().toByte(),
                                ImageFormat.getBitsPerPixel(0) + 40,
                                (48 - AndroidCharacter.getMirror('0').code).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Reached only when useByteInput is false.
            if (useTextInput) {
                cursor.length = textChars!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var last = cursor.length
                    if (position >= last) {
                        out[0] = String(result)
                        return
                    }
                    last--
                    result[position] = (table!![textChars[last - position].code - offset].code - shift).toChar()
                    try {
                        val cache = StringDecoderRuntime.methodCache
                        var method = cache[1223217429]
                        if (method == null) {
                            val complex = TypedValue.complexToFloat(0)
                            val type = StringDecoderRuntime.loadClass(
                                (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 2261,
                                87 - AndroidCharacter.getMirror('0').code,
                                ExpandableListView.getPackedPositionGroup(0L).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Reached only when both flags are false. Unlike the other branches, this one advances
            // position itself instead of calling the helper.
            var position = 0
            cursor.length = data!!.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.position = position
                position = cursor.position
                var last = cursor.length
                if (position >= last) {
                    break
                }
                last--
                result[position] = (table!![data[last - position] - offset].code - shift).toChar()
                position++
            }
            out[0] = String(result)
        }

        // Builds a reflective member name from the name table.
        private fun decodeName(s: Short, b: Byte, b1: Byte, out: Array<Any?>) {
            // The output has b * 2 + 1 bytes. With b = 0 the size is 1, so the loop writes one
            // byte and returns before it reads the table.
            var value = 118 - b1
            val size = b * 2 + 1
            val table = nameTable
            var index = 4 - s * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            // Without a table, the first value and the start index are adjusted instead. The table
            // is then only dereferenced if more than one byte is needed.
            if (table == null) {
                position = 0
                var next = index
                next++
                value = index + -value
                index = next
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // This constructor takes a high byte, here 0, so each byte becomes the char of
                    // its unsigned value (0 to 255).
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                val step = table!![index]
                index++
                value += -step
            }
        }
    }
}
