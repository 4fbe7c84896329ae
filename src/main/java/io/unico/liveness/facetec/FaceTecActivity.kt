/*
 * Runs a face-scan capture screen: it reads its launch parameters from Intent extras, starts
 * either a plain session launcher or a liveness processor, and reports the outcome through a
 * static callbacks object before finishing. The companion's start stores the caller's
 * CaptureCallbacks before it launches the activity, so every later report goes to the most
 * recently registered caller. onCreate colors the loading views, reads the token and picks a flow
 * from the enrollment extra. The success, error and activity-result paths all pass finish as a
 * completion lambda. Extra keys and helper method names are built at runtime by companion routines
 * that resolve helper methods once and cache them by numeric id.
 */
package io.unico.liveness.facetec

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.privora.acessobio_android.R
import com.facetec.sdk.FaceTecSessionResult
import io.unico.sdk.capture.BlockState
import io.unico.sdk.capture.CaptureCallbacks
import io.unico.sdk.capture.GeolocationInfo
import io.unico.sdk.capture.CaptureResult
import io.unico.sdk.capture.EncryptedCallback
import io.unico.sdk.capture.EncryptionRequest
import io.unico.sdk.capture.IndexState
import io.unico.sdk.capture.FaceScanSessionLauncher
import io.unico.sdk.capture.LivenessConfig
import io.unico.sdk.capture.LivenessOptions
import io.unico.sdk.capture.FaceScanProcessor as LivenessProcessor
import io.unico.sdk.capture.LivenessSessionSettings
import io.unico.sdk.capture.ReflectionRegistry
import io.unico.sdk.capture.SessionResultMapper
import java.lang.reflect.Method
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class FaceTecActivity : AppCompatActivity() {

    /**
     * Assigned only in the non-enrollment branch of startSession.
     */
    private var integrationsProcessor: FaceScanSessionLauncher? = null

    /**
     * Set in the enrollment branch and cleared on liveness success or error, so onActivityResult
     * ignores any result that arrives after the session has reported.
     */
    private var livenessProcessor: LivenessProcessor? = null

    /**
     * Lazy, so the settings object is created on first use inside startSession rather than when
     * the activity is constructed.
     */
    private val settings by lazy {
        LivenessSessionSettings()
    }

    private val options by lazy {
        LivenessOptions()
    }

    /**
     * Falls back to 0 when there are no extras; getInt also returns 0 when the key is absent.
     */
    private val sessionData: Int
        get() {
            return intent.extras?.getInt(decode(intArrayOf(), 11)) ?: 0
        }

    /**
     * Defaults to false when there are no extras, which selects the launcher flow in startSession.
     */
    private val enrollment: Boolean
        get() {
            return intent.extras?.getBoolean(decode(intArrayOf(), 10)) ?: false
        }

    /**
     * This getter has side effects on every read: without a usable token it reports an error and
     * finishes the activity, and returning null makes onCreate skip startSession.
     */
    private val token: String?
        get() {
            val value = intent.extras?.getString(decode(intArrayOf(), 12))
            if (value.isNullOrEmpty()) {
                // a missing or empty token ends the capture with error code 11
                callbacks?.onCaptureFinished(CaptureResult.Error(11), null)
                finish()
                return null
            }
            return intent.extras?.getString(decode(intArrayOf(), 12))
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null processor means the liveness session has already reported, so the result is
        // dropped.
        val processor = livenessProcessor ?: return
        val sessionResult = processor.sessionResultCallback

        // The processor's stored session result and its sessionInfo are forwarded as the result
        // and the geolocation payload.
        onCaptureLivenessSuccess(sessionResult, livenessProcessor?.sessionInfo())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facetec)

        // Colors are applied before the token is read, so the loading screen is styled even when
        // the activity finishes at once for a missing token.
        setupLoadingColors()

        token?.let {
            startSession(it)
        }
    }

    private fun startSession(licenseWebServiceToken: String) {
        // For example, enrollment false builds a launcher that reports to the integrations
        // handlers, while true builds the liveness processor with encryption, predict, success and
        // error hooks.
        if (!enrollment) {
            integrationsProcessor = FaceScanSessionLauncher(
                licenseWebServiceToken,
                this,
                ::onCaptureIntegrationsSuccess,
                ::onCaptureIntegrationsError
            )
        } else {
            val data = sessionData
            val livenessSettings = settings
            val livenessOptions = options
            // Custom data falls back to an empty string when the extra is absent.
            val customData = intent.getStringExtra(decode(intArrayOf(), 6)) ?: ""
            // The lambda adapts the suspending getEncryptedCallback so that the processor can
            // request encrypted values.
            livenessProcessor = LivenessProcessor(
                licenseWebServiceToken,
                this,
                livenessSettings,
                data,
                { request -> getEncryptedCallback(request) },
                ::onCaptureLivenessError,
                ::onPredictCallback,
                ::onCaptureLivenessSuccess,
                livenessOptions,
                customData
            )
        }
    }

    private fun setupLoadingColors() {
        findViewById<RelativeLayout>(R.id.unico_loading_capture)!!.setBackgroundColor(
            getExtraInt(decode(intArrayOf(), 15), R.color.facetecColorBackground)
        )
        findViewById<ProgressBar>(R.id.unico_progressBar_capture)!!.indeterminateTintList =
            ColorStateList.valueOf(
                getExtraInt(decode(intArrayOf(), 16), R.color.facetecColorProgressBarCapture)
            )
    }

    /**
     * Reads an int extra.
     * @param key The extra key.
     * @param default The value used when the extra or the extras are missing.
     * @return The extra value.
     */
    private fun getExtraInt(key: String, default: Int): Int =
        intent.extras?.getInt(key, default) ?: default

    override fun onDestroy() {
        super.onDestroy()
        // Notifies the shared callbacks after the superclass teardown, whichever path finished the
        // activity.
        callbacks?.onDestroyed()
    }

    internal fun onCaptureIntegrationsSuccess(result: FaceTecSessionResult) {
        // finish is passed as a completion, so the activity closes only when the callbacks invoke
        // it.
        callbacks?.onCaptureFinished(SessionResultMapper().map(result), null) { finish() }
    }

    internal fun onCaptureIntegrationsError() {
        // Launcher errors carry no detail and map to error 11, the same code used for a missing
        // token.
        callbacks?.onCaptureFinished(CaptureResult.Error(11), null) { finish() }
    }

    internal fun onCaptureLivenessSuccess(result: FaceTecSessionResult?, payload: GeolocationInfo?) {
        // Clearing the processor first makes a later onActivityResult return early instead of
        // reporting a second result.
        livenessProcessor = null
        callbacks?.onCaptureFinished(SessionResultMapper().map(result), payload) { finish() }
    }

    internal fun onCaptureLivenessError(error: CaptureResult) {
        livenessProcessor = null
        callbacks?.onCaptureFinished(error, null) { finish() }
    }

    /**
     * Forwards the predict flag unchanged to the callbacks.
     */
    internal fun onPredictCallback(predicted: Boolean) {
        callbacks?.onPredict(predicted)
    }

    /**
     * Suspends until the host calls onEncrypted; a null value resumes the coroutine with an empty
     * string.
     */
    internal suspend fun getEncryptedCallback(request: EncryptionRequest): String =
        suspendCancellableCoroutine { continuation ->
            callbacks?.getEncrypted(request, object : EncryptedCallback {
                override fun onEncrypted(value: String?) {
                    continuation.resume(value ?: "")
                }
            })
        }

    companion object {

        private var nameKey: ByteArray? = byteArrayOf()
        private var nameSeed = 123
        private var cipherKey: IntArray? = intArrayOf()

        private var launcherNameKey: ByteArray? = byteArrayOf()
        private var launcherNameSeed = 145
        private var charTable = charArrayOf()
        private var charSeed = 2579787725594120100L

        /**
         * Static, so it outlives individual activity instances; start replaces it on each launch.
         */
        private var callbacks: CaptureCallbacks? = null

        private val EXTRA_CUSTOM_DATA = decode(intArrayOf(), 6)
        private val EXTRA_ENROLLMENT = decode(intArrayOf(), 10)
        private val EXTRA_SESSION_DATA = decode(intArrayOf(), 11)
        private val EXTRA_PROGRESS_COLOR = decode(intArrayOf(), 16)
        private val EXTRA_BACKGROUND_COLOR = decode(intArrayOf(), 15)
        private val EXTRA_TOKEN = decode(intArrayOf(), 12)

        fun start(
            context: Context,
            enrollment: Boolean,
            sessionData: Int,
            config: LivenessConfig,
            configuration: CaptureCallbacks

        ) {
            // Stored before startActivity so it is in place by the time the new activity's
            // onCreate runs.
            callbacks = configuration
            context.startActivity(
                Intent(context, FaceTecActivity::class.java).apply {
                    // Each key is a slice of charTable given by offset and length; the slices sit
                    // back to back: 0+10=10, 10+11=21, 21+12=33, 33+15=48 and 48+16=64.
                    putExtra(decodeChars(0.toChar(), 10, 0), enrollment)
                    putExtra(decodeChars(8469.toChar(), 11, 10), sessionData)
                    putExtra(decodeChars(0.toChar(), 12, 21), config.getToken())
                    putExtra(decodeChars(0.toChar(), 15, 33), config.getBackgroundColor())
                    // The progress color comes from LivenessConfig.dispatch with the config and
                    // its identity hash; a non-Int return throws ClassCastException at the cast.
                    putExtra(
                        decodeChars(50507.toChar(), 16, 48),
                        LivenessConfig.dispatch(
                            arrayOf<Any?>(config), -961935425, 961935425, System.identityHashCode(config)
                        ) as Int
                    )
                    // This uses the same key arguments as the earlier sessionData put, so it
                    // overwrites that value with config.getSessionData().
                    putExtra(decodeChars(8469.toChar(), 11, 10), config.getSessionData())
                    putExtra(decodeChars(0.toChar(), 6, 64), config.getCustomData())
                }
            )
        }

        /**
         * Looks up a method through the registry cache, resolving and caching it on first use,
         * and invokes it statically. Failures are rethrown as their cause when they have one.
         */
        private fun invokeCached(id: Int, resolve: () -> Method, vararg args: Any?): Any? {
            // The cache is keyed by id: the first call runs resolve and stores the Method, and
            // later calls skip the lookup. The null receiver means the target must be static.
            try {
                val cache = ReflectionRegistry.methodCache
                var method = cache[id]
                if (method == null) {
                    method = resolve()
                    cache[id] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps the cause of the invocation exception, so callers see the exception the
                // target method threw.
                throw e.cause ?: e
            }
        }

        private fun resolveKeyTransform(): Method {
            val target = ReflectionRegistry.loadClass(1995, 27, 51863.toChar()) as Class<*>
            // decodeMethodName(0, -1, 0) has count 0, so it builds a one-byte name.
            return target.getMethod(decodeMethodName(0, -1, 0), Int::class.javaPrimitiveType)
        }

        private fun resolveRound(): Method {
            val target = ReflectionRegistry.loadClass(2105, 39, 0.toChar()) as Class<*>
            // 123 and 5 is 1, so the offset is -1 and the count is 0, which gives a one-byte name.
            val seed = (nameSeed and 5).toByte()
            val offset = (-seed).toByte()
            return target.getMethod(
                decodeMethodName(seed.toInt(), offset.toInt(), (offset + 1).toByte().toInt()),
                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
            )
        }

        private fun resolveAdvance(): Method {
            val target = ReflectionRegistry.loadClass(58, 46, 12587.toChar()) as Class<*>
            return target.getMethod("", Any::class.java, Any::class.java)
        }

        private fun resolveIndexStep(): Method {
            val target = ReflectionRegistry.loadClass(2535, 27, 0.toChar()) as Class<*>
            // 145 and 7 is 1, so the offset is 0 and decodeLauncherMethodName builds a name of
            // size 1 - 0*4 = 1.
            val seed = (launcherNameSeed and 7).toByte()
            val offset = (seed - 1).toByte()
            return target.getMethod(
                decodeLauncherMethodName(seed.toInt(), offset.toInt(), offset.toInt()),
                Any::class.java, Any::class.java
            )
        }

        private fun resolveCharExpand(): Method {
            val target = ReflectionRegistry.loadClass(944, 59, 48347.toChar()) as Class<*>
            return target.getMethod(decodeLauncherMethodName(0, 0, 0), Int::class.javaPrimitiveType)
        }

        private fun resolveCharMix(): Method {
            val target = ReflectionRegistry.loadClass(3128, 28, 0.toChar()) as Class<*>
            // The name size is 1 - 4*count, and count here is the key length minus 4.
            val seed = launcherNameKey!!.size.toByte()
            val offset = (seed - 4).toByte()
            val longType = Long::class.javaPrimitiveType
            return target.getMethod(
                decodeLauncherMethodName(seed.toInt(), offset.toInt(), offset.toInt()),
                longType, longType, longType, Int::class.javaPrimitiveType
            )
        }

        /**
         * Maps each entry through the cached single-int method into a new array of the same
         * length; the input array is not written.
         */
        private fun transformKey(key: IntArray): IntArray =
            IntArray(key.size) { i -> invokeCached(556071934, ::resolveKeyTransform, key[i]) as Int }

        /**
         * Decrypts [data] block by block with a 16 round Feistel network over the key table
         * and returns the first [length] characters.
         */
        private fun decode(data: IntArray, length: Int): String {
            // BlockState carries index, left and right, and is shared with the reflective round
            // and advance methods, which read or change it.
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // the key table is transformed twice; only the second copy is used as subkeys
            var key = cipherKey
            if (key != null) {
                key = transformKey(key)
            }
            val subkeys = IntArray(key!!.size)
            var source = cipherKey
            if (source != null) {
                source = transformKey(source)
            }
            // subkeys needs at least 18 entries: the rounds use entries 0 to 15, and the final
            // step uses 16 and 17.
            System.arraycopy(source, 0, subkeys, 0, subkeys.size)
            state.index = 0
            // Nothing else in this loop changes state.index; only the advance call at its end
            // moves it forward.
            while (state.index < data.size) {
                val position = state.index
                val first = data[position]
                val second = data[position + 1]
                // Each Int splits into high and low 16-bit chars, so 0x12345678 becomes 0x1234 and
                // 0x5678.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (second shr 16).toChar()
                block[3] = second.toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The paired swapKey calls bracket the rounds of each block.
                BlockState.swapKey(subkeys)
                // Each round XORs left with its subkey, mixes it, and passes it to the round
                // method, whose result becomes the new right while the old right moves to left.
                for (round in 0 until 16) {
                    state.left = state.left xor subkeys[round]
                    val mixed = BlockState.mix(state.left)
                    val next = invokeCached(1314769320, ::resolveRound, state, mixed, state, state) as Int
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // Output whitening with subkeys 16 and 17 also undoes the swap from the last
                // round.
                val newRight = left xor subkeys[16]
                state.right = newRight
                val newLeft = right xor subkeys[17]
                state.left = newLeft
                // toChar keeps only the low 16 bits, so ushr here and shr on input give the same
                // chars.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.swapKey(subkeys)
                val offset = state.index
                // Each two-Int block fills four chars starting at index*2, which is why chars
                // holds twice the data length.
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                invokeCached(-686089221, ::resolveAdvance, state, state)
            }
            // length trims the result and must not exceed data.size * 2.
            return String(chars, 0, length)
        }

        /** Decrypts [length] characters of the char table starting at [offset] with [key]. */
        private fun decodeChars(key: Char, length: Int, offset: Int): String {
            // First pass: each char code is expanded and then mixed with its position, charSeed
            // and key into a Long. Second pass: each Long is narrowed to its low 16 bits.
            val state = IndexState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // Reads charTable from offset to offset + length - 1; for example, offset 21 and
                // length 12 read entries 21 through 32.
                val source = charTable[offset + position]
                val expanded = invokeCached(-227177655, ::resolveCharExpand, source.code) as Long
                values[position] = invokeCached(
                    1361024280, ::resolveCharMix, expanded, state.index.toLong(), charSeed, key.code
                ) as Long
                // The reflective index step is the only thing that moves state.index, here and in
                // the second pass.
                invokeCached(1381282073, ::resolveIndexStep, state, state)
            }
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                chars[position] = values[position].toInt().toChar()
                invokeCached(1381282073, ::resolveIndexStep, state, state)
            }
            return String(chars)
        }

        /** Builds a method name from running differences in the name key. */
        private fun decodeMethodName(seed: Int, offset: Int, count: Int): String {
            // Byte 0 is 108 - seed, and each later byte subtracts the next key entry, starting at
            // key[offset + 5] because index is incremented before each read. With count 0 the loop
            // returns after one byte without reading key.
            val size = count * 2 + 1
            val key = nameKey
            var index = offset + 4
            var value = 108 - seed
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            if (key == null) {
                value += -last
                position = -1
            }
            while (true) {
                position++
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name length equals
                    // size.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += -key!![index]
            }
        }

        /** Builds a method name from running sums in the launcher name key. */
        private fun decodeLauncherMethodName(seed: Int, offset: Int, count: Int): String {
            // Byte 0 is 101 - seed, and each later byte adds key[index], with the first read at 4
            // - 3*offset. A size of 1 returns before key is touched.
            val size = 1 - count * 4
            var value = 101 - seed
            var index = 3 - offset * 3
            val key = launcherNameKey
            val bytes = ByteArray(size)
            var position = 0
            if (key == null) {
                value += index
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == size) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value = key!![index] + value
                position = next
            }
        }
    }
}
