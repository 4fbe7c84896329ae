/*
 * A singleton entry point that wires one configuration object, one coroutine scope, the forensics
 * service and the license checker together, and exposes static calls for setup, login, connections
 * and starting the liveness screen. Init must run first: it stores the application context, runs
 * storage and native setup, loads AB flags into config, starts the service and loads the license,
 * reporting to an optional listener. Later calls that need a context read it through
 * getRequireContext, which throws before init. Several string constants come from private decoder
 * routines that call static methods found at runtime through DynamicClassLoader and cached by key.
 * Results of the liveness screen are read back from Intent extras whose keys live in the nested
 * Extra object.
 */
package io.unico.liveness.sdk.core

import android.content.Context
import android.content.Intent
import io.unico.internal.ABFlagsRecordSettingsResolution
import io.unico.internal.AbFlagsStorage
import io.unico.internal.ActionVideoStorage
import io.unico.internal.AnalyticsEvent
import io.unico.internal.BlockCipherState
import io.unico.internal.ConnectionType
import io.unico.internal.ContextSetup
import io.unico.internal.DeviceInfoProvider
import io.unico.internal.DynamicClassLoader
import io.unico.internal.LicenseChecker
import io.unico.internal.EventLogger
import io.unico.sdk.capture.GsonFactory
import io.unico.internal.JournalObserver
import io.unico.internal.LivenessActivity
import io.unico.internal.NativeSetup
import io.unico.internal.PodiumAnalyzer
import io.unico.internal.StringCipherState
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.network.OzForensicsService
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.lang.ref.WeakReference
import java.lang.reflect.Method

/**
 * Main OzLiveness SDK class
 * Provides singleton instance with access to all SDK components
 */
object OzLivenessSDK {

    // Parameters of the protected string decoders; must be initialized before any decoded constant
    private val methodNameTable: ByteArray? = byteArrayOf()
    /**
     * Reduced by one in hiddenMethodName to give the base passed to decodeMethodName; with 1 the
     * base is 0, so each looked-up name is one character long and no table entry is read.
     */
    private val methodNameSeed: Int = 1
    private val skipCodes: Boolean = true
    private val decodeBytes: Boolean = true
    private val tableKey: Int = -117652316
    private val charTable: CharArray? = charArrayOf()
    private val xorKey: Long = 7309236366900537845L

    /**
     * Decoded once during object initialization and interned, so every use shares one String
     * instance.
     */
    @JvmField
    val LOG_TAG: String = decodeString("", 36241).intern()

    // Config instance
    @JvmStatic
    val config: OzConfig = OzConfig()

    // Version
    @JvmStatic
    val version: String = decodeString("", 5009).intern()

    /**
     * The first access calls getRequireContext, so touching this before init throws; because lazy
     * stores nothing when its initializer throws, a later access after init tries again.
     */
    internal val podiumAnalyzer: PodiumAnalyzer by lazy {
        PodiumAnalyzer(getRequireContext())
    }

    // Supervisor job for coroutine management
    private val supervisorJob: CompletableJob = SupervisorJob()

    // Application coroutine scope
    @JvmField
    internal val coroutineScope: CoroutineScope =
        CoroutineScope(Dispatchers.IO + supervisorJob)

    /**
     * Shares config and the IO scope with licenseManager; the SupervisorJob means one failing
     * child coroutine does not cancel the others.
     */
    @JvmStatic
    val service: OzForensicsService = OzForensicsService(
        config,
        coroutineScope
    )

    internal val licenseManager: LicenseChecker = LicenseChecker(
        coroutineScope,
        config
    )

    /**
     * JvmOverloads also gives Java callers a version without the listener; the payload from
     * baseConfig is dropped here, so results reach the caller only through the listener.
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        licenseSource: List<LicenseSource>,
        listener: StatusListener<LicensePayload>? = null
    ) {
        // A null clientId is passed on to loadLicense unchanged.
        baseConfig(context, licenseSource, null, listener)
    }

    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        licenseSource: List<LicenseSource>,
        clientId: String,
        listener: StatusListener<LicensePayload>? = null
    ) {
        baseConfig(context, licenseSource, clientId, listener)
    }

    /**
     * Every step runs inside runCatching, so the first step that throws skips the rest, the error
     * goes to listener.onError wrapped in OzException, and null is returned; on success the loaded
     * license payload goes to onSuccess and is returned.
     */
    private fun baseConfig(
        context: Context,
        licenseSource: List<LicenseSource>,
        clientId: String?,
        listener: StatusListener<LicensePayload>?
    ): LicensePayload? {
        return runCatching {
            // Assigned before the other steps so they can use getRequireContext, and it stays set
            // even if a later step throws.
            appContext = context.applicationContext

            ActionVideoStorage.dispatch(
                arrayOf(ActionVideoStorage, context.applicationContext),
                598691517,
                -598691516,
                System.identityHashCode(ActionVideoStorage)
            )

            // Runs before NativeSetup below, which receives the same NativeLibWrapper.
            NativeLibWrapper.initialize()

            ABFlagsRecordSettingsResolution.dispatch(
                arrayOf<Any>(),
                -1547457320,
                1547457320,
                System.currentTimeMillis().toInt()
            )

            // Update ab flags for config
            config.updateABFlags(AbFlagsStorage.load())

            // Logged with empty parameters after AB flags are applied to config.
            EventLogger.logEvent(AnalyticsEvent.Type.SDK_INIT, AnalyticsEvent.Params())

            // Init forensics service
            service.internalInit(context)

            ContextSetup(context).run()

            NativeSetup(NativeLibWrapper, context).run()

            // Check the license
            licenseManager.loadLicense(context, licenseSource, clientId)
        }.onFailure { throwable ->
            listener?.onError(OzException(throwable.message, throwable))
        }.onSuccess { result ->
            listener?.onSuccess(result)
        }.getOrNull()
    }

    /**
     * Phone info json from phone
     */
    @JvmStatic
    val phoneInfo: String
        get() {
            // The negation of this flag is what buildEvent receives; the JSON is rebuilt with a
            // new GsonFactory on every read.
            val useMainCamera = config.useMainCamera

            return GsonFactory()
                .toJson(DeviceInfoProvider.buildEvent(!useMainCamera))
        }

    /**
     * Get application context
     */
    internal fun getContext(): Context? {
        // Returns null before init, whereas getRequireContext throws instead.
        return appContext
    }

    /**
     * Get application context, failing when the SDK has not been initialized
     */
    @get:JvmName("requireContextValue")
    internal val requireContext: Context get() = getRequireContext()

    /**
     * The exception message is a decoded constant produced on each failing call.
     */
    internal fun getRequireContext(): Context {
        return appContext
            ?: throw RuntimeException(decodeWithTable(null, null, 127, "").intern())
    }

    // Store application context for later use
    private var appContext: Context? = null

    @JvmStatic
    fun log(tag: String, message: String) {
        EventLogger.log(tag, message)
    }

    /**
     * Returns the service's Cancelable so the caller can abort the pending auth request.
     */
    @JvmStatic
    fun login(
        phone: String,
        code: String,
        listener: StatusListener<String>?
    ): Cancelable {
        return service.auth(phone, code, listener)
    }

    /**
     * Read from the service on every access rather than cached here.
     */
    @JvmStatic
    val isLoggedIn: Boolean
        get() = service.isLoggedIn

    /**
     * Clears the API connection by setting it to null, with no listener.
     */
    @JvmStatic
    fun logout(): Cancelable {
        return setApiConnection(null)
    }

    @JvmStatic
    fun setApiConnection(
        connection: OzConnection?,
        listener: StatusListener<String>? = null
    ): Cancelable {
        return service.setConnectionAsync(connection, ConnectionType.API, listener)
    }

    /**
     * Same path as setApiConnection, differing only in ConnectionType.EVENTS.
     */
    @JvmStatic
    fun setEventsConnection(
        connection: OzConnection?,
        listener: StatusListener<String>? = null
    ): Cancelable {
        return service.setConnectionAsync(connection, ConnectionType.EVENTS, listener)
    }

    /**
     * Held weakly so this singleton does not keep the screen's Cancelable reachable; a null or
     * cleared reference turns cancel into a no-op.
     */
    @JvmField
    internal var currentLivenessCancelable: WeakReference<Cancelable>? = null

    /**
     * A fixed object that forwards to whichever Cancelable is current when cancel is called;
     * anything the forwarded cancel throws is swallowed.
     */
    @JvmStatic
    val livenessScreenCancelable: Cancelable = object : Cancelable {
        override fun cancel() {
            runCatching {
                currentLivenessCancelable?.get()?.cancel()
            }
        }
    }

    /**
     * The license check runs before the intent is built, so if it throws no intent is returned.
     */
    @JvmStatic
    fun createStartIntent(actions: List<OzAction>): Intent {
        licenseManager.checkLicense()
        return LivenessActivity.createIntent(getRequireContext(), actions)
    }

    @JvmStatic
    fun clearActionVideos(): Unit {
        ActionVideoStorage.clearVideos(getRequireContext())
    }

    @JvmStatic
    val eventSessionId: String
        get() = EventLogger.sessionId

    @JvmStatic
    fun getErrorFromIntent(data: Intent?): String? {
        // Null when data is null or the extra is absent.
        return data?.getStringExtra(Extra.EXTRA_ERROR_MESSAGE)
    }

    /**
     * Entries that are not OzAbstractMedia are dropped, so a present array with no media yields an
     * empty list, while null data or a missing extra yields null.
     */
    @JvmStatic
    fun getResultFromIntent(data: Intent?): List<OzAbstractMedia>? {
        val results = data?.getParcelableArrayExtra(Extra.EXTRA_MEDIA_RESULT)
        ?.mapNotNull {
            it as? OzAbstractMedia
        }

        return results?.let {
            it.toList()
        }
    }

    @JvmStatic
    fun getABConfigForKey(
        abKey: String
    ): String? {
        return config.getABConfigForKey(abKey)
    }

    /**
     * Looks up a static method of a class loaded at runtime (cached per key) and invokes it,
     * rethrowing the underlying cause of reflection failures.
     */
    private fun invokeHidden(
        cacheKey: Int,
        classId: Int,
        classKey: Char,
        classSize: Int,
        methodName: () -> String,
        parameterTypes: Array<out Class<*>>,
        vararg args: Any?
    ): Any? {
        // Each cacheKey maps to one resolved Method; the class is loaded and methodName evaluated
        // only on a cache miss.
        try {
            @Suppress("UNCHECKED_CAST")
            val cache = DynamicClassLoader.methodCache as MutableMap<Int, Any>
            var method = cache[cacheKey]
            if (method == null) {
                val hiddenClass = DynamicClassLoader.loadClass(classId, classKey, classSize) as Class<*>
                method = hiddenClass.getMethod(methodName(), *parameterTypes)
                cache[cacheKey] = method
            }
            // Called with a null receiver, so the looked-up method must be static.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps errors thrown by the called method in InvocationTargetException;
            // rethrowing the cause surfaces the original error, or e itself when it has no cause.
            throw e.cause ?: e
        }
    }

    /**
     * The byte cast keeps base within -128..127; the lambda derives the third argument from that
     * base.
     */
    private fun hiddenMethodName(third: (Int) -> Int): String {
        val base = (methodNameSeed - 1).toByte().toInt()
        return decodeMethodName(base, base, third(base).toByte().toInt())
    }

    /**
     * Length is first*4+1; the first byte is third+103, and each later byte adds the next table
     * entry to the running value, starting at position 4-second*3.
     */
    private fun decodeMethodName(first: Int, second: Int, third: Int): String {
        val length = first * 4 + 1
        val table = methodNameTable
        var position = 4 - second * 3
        var value = third + 103
        val bytes = ByteArray(length)
        if (table == null) {
            value += length
            position++
        }
        var i = 0
        while (true) {
            bytes[i] = value.toByte()
            i++
            if (i == length) {
                // Masking with 0xff maps each byte to a char in 0..255 instead of a negative
                // value.
                return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
            }
            value += table!![position]
            position++
        }
    }

    /**
     * Decodes a protected string by reversing it through the substitution table.
     */
    private fun decodeWithTable(text: String?, codes: IntArray?, offset: Int, encoded: String?): String {
        // Three input forms are supported; every branch walks the input from its end, so output
        // position i takes input position length-1-i, looks it up in the translated table and
        // subtracts the translated key.
        val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
        val chars = text?.toCharArray()
        val state = JournalObserver()
        // Each charTable entry is translated through a looked-up method before use, and the key
        // comes from tableKey the same way.
        val table = charTable?.let { source ->
            CharArray(source.size) { i ->
                invokeHidden(
                    940898775, 1122, 0.toChar(), 40, { hiddenMethodName { it or 0xa } },
                    arrayOf(Int::class.java), source[i].code
                ) as Char
            }
        }
        val key = invokeHidden(
            -1700943446, 2038, 43295.toChar(), 43, { hiddenMethodName { it or 9 } },
            arrayOf(Int::class.java), tableKey
        ) as Int

        // With decodeBytes fixed to true this branch always returns, so the two below are not
        // reached.
        if (decodeBytes) {
            val result = CharArray(bytes!!.size)
            state.length = bytes.size
            state.index = 0
            while (state.index < state.length) {
                val i = state.index
                // For a three-byte input, i=0 reads bytes[2]; the byte value shifted by offset
                // selects the table entry.
                result[i] = (table!![bytes[state.length - 1 - i] + offset].code - key).toChar()
                // The loop relies on this call changing state.index, unlike the codes branch
                // below, which increments it directly.
                advanceTableState(state)
            }
            return String(result)
        }

        if (!skipCodes) {
            val codeArray = codes!!
            val result = CharArray(codeArray.size)
            state.length = codeArray.size
            state.index = 0
            while (state.index < state.length) {
                val i = state.index
                result[i] = (table!![codeArray[state.length - 1 - i] - offset].code - key).toChar()
                state.index = i + 1
            }
            return String(result)
        }

        val charArray = chars!!
        val result = CharArray(charArray.size)
        state.length = charArray.size
        state.index = 0
        while (state.index < state.length) {
            val i = state.index
            result[i] = (table!![charArray[state.length - 1 - i].code - offset].code - key).toChar()
            advanceTableState(state)
        }
        return String(result)
    }

    private fun advanceTableState(state: JournalObserver) {
        // The same state object is passed as both arguments.
        invokeHidden(
            2141684350, 2038, 43295.toChar(), 43, { hiddenMethodName { it or 0xc } },
            arrayOf(Any::class.java, Any::class.java), state, state
        )
    }

    /**
     * Decodes a protected string with a per-character keystream.
     */
    private fun decodeString(encoded: String, key: Int): String {
        // Two passes: the first maps each char code, together with the shared state keyed by key,
        // through a looked-up method and XORs the result; the second keeps the low 16 bits of each
        // value as a char.
        val chars = encoded.toCharArray()
        val state = StringCipherState()
        // Set before the first call, since the looked-up method receives this state with each
        // char.
        state.key = key
        val values = LongArray(chars.size)
        state.index = 0
        while (state.index < chars.size) {
            val i = state.index
            val value = invokeHidden(
                486545053, 722, 40887.toChar(), 39, { hiddenMethodName { it + 2 } },
                arrayOf(Int::class.java, Any::class.java, Any::class.java), chars[i].code, state, state
            ) as Long
            values[i] = value xor (xorKey xor 0x7c7c7f1d451dc0bL)
            advanceStringState(state)
        }
        val result = CharArray(chars.size)
        // Reset to 0 because the first pass left the index at the end of the input.
        state.index = 0
        while (state.index < chars.size) {
            val i = state.index
            result[i] = values[i].toInt().toChar()
            advanceStringState(state)
        }
        return String(result)
    }

    private fun advanceStringState(state: StringCipherState) {
        invokeHidden(
            -400195982, 2038, 43295.toChar(), 43, { hiddenMethodName { it } },
            arrayOf(Any::class.java, Any::class.java), state, state
        )
    }

    /**
     * Intent extra keys, each decoded once when Extra is first accessed; each constant passes its
     * own length, which cuts the decoded buffer.
     */
    object Extra {
        private val keyTable: IntArray? = intArrayOf()

        /**
         * Request code for starting liveness activity
         */
        val REQUEST_CODE: String = decodeBlocks(intArrayOf(), 34).intern()

        /**
         * Result code extra for liveness
         */
        val EXTRA_RESULT_CODE: String = decodeBlocks(intArrayOf(), 39).intern()

        /**
         * List of liveness actions parcelable extra
         */
        val EXTRA_ACTIONS: String = decodeBlocks(intArrayOf(), 29).intern()

        /**
         * Liveness attempts extra
         */
        val EXTRA_ATTEMPTS: String = decodeBlocks(intArrayOf(), 30).intern()

        /**
         * Liveness total attempts extra
         */
        val EXTRA_TOTAL_ATTEMPTS: String = decodeBlocks(intArrayOf(), 36).intern()

        /**
         * Extra for allow debug visualisation
         */
        val EXTRA_ALLOW_DEBUG_VISUALIZATION: String = decodeBlocks(intArrayOf(), 47).intern()

        /**
         * Liveness media list result
         */
        val EXTRA_MEDIA_RESULT: String = decodeBlocks(intArrayOf(), 34).intern()

        /**
         * Liveness error message result
         */
        val EXTRA_ERROR_MESSAGE: String = decodeBlocks(intArrayOf(), 35).intern()

        /**
         * Decodes a protected string with a 16-round Feistel block cipher; each int pair forms a block.
         */
        private fun decodeBlocks(blocks: IntArray, length: Int): String {
            // Each pair of ints is split into four 16-bit chars and rejoined into 32-bit left and
            // right halves; output holds two chars per int, so four ints give eight chars.
            val state = BlockCipherState()
            val block = CharArray(4)
            val output = CharArray(blocks.size * 2)
            val firstKeys = keyTable?.let { decodeKeys(it) }
            // firstKeys only supplies the count; the keys actually used are the second decoding,
            // copied into subkeys.
            val keyCount = firstKeys!!.size
            val subkeys = IntArray(keyCount)
            val secondKeys = keyTable?.let { decodeKeys(it) }
            System.arraycopy(secondKeys, 0, subkeys, 0, keyCount)
            state.index = 0
            // Reads blocks[i] and blocks[i+1], so the array must have even length; the index is
            // advanced by the looked-up call at the end of the body.
            while (state.index < blocks.size) {
                val i = state.index
                block[0] = (blocks[i] shr 16).toChar()
                block[1] = blocks[i].toChar()
                block[2] = (blocks[i + 1] shr 16).toChar()
                block[3] = blocks[i + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Reversed before the rounds and reversed again after them, so every block starts
                // from the same key order.
                BlockCipherState.reverseKeys(subkeys)
                // Uses subkeys 0..15 in the rounds and subkeys[16] after them, so at least 17 keys
                // are needed.
                for (round in 0 until 16) {
                    state.left = state.left xor subkeys[round]
                    val mixed = BlockCipherState.mix(state.left)
                    val next = invokeHidden(
                        -1456527497, 230, 0.toChar(), 37, { "" },
                        arrayOf(Any::class.java, Int::class.java, Any::class.java, Any::class.java),
                        state, mixed, state, state
                    ) as Int
                    state.left = state.right
                    state.right = next
                }
                val right = state.left xor subkeys[16]
                state.right = right
                val left = state.right.let { right } .let { _ -> 0 } + 0
                state.left = left
                block[0] = (left ushr 16).toChar()
                block[1] = left.toChar()
                block[2] = (right ushr 16).toChar()
                block[3] = right.toChar()
                BlockCipherState.reverseKeys(subkeys)
                val index = state.index
                // The block starting at int index i fills output[2i..2i+3]; for i=2 that is
                // output[4..7].
                output[index * 2] = block[0]
                output[index * 2 + 1] = block[1]
                output[index * 2 + 2] = block[2]
                output[index * 2 + 3] = block[3]
                invokeHidden(
                    -1712713066, 304, 0.toChar(), 34, { "" },
                    arrayOf(Any::class.java, Any::class.java), state, state
                )
            }
            // length must not exceed output.size, or the String constructor throws.
            return String(output, 0, length)
        }

        /**
         * Every entry uses the same cacheKey, so the translating method is looked up once and
         * reused.
         */
        private fun decodeKeys(keys: IntArray): IntArray {
            return IntArray(keys.size) { i ->
                invokeHidden(
                    -1489075421, 267, 4923.toChar(), 37, { "" },
                    arrayOf(Int::class.java), keys[i]
                ) as Int
            }
        }
    }
}
