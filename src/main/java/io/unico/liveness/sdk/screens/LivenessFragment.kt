/*
 * Hosts a liveness capture screen: the action list arrives as ordinals in the fragment arguments,
 * a controller from CameraControllerSelector is created and started once the view exists, and most
 * screen operations are forwarded to LivenessScreen.Defaults with this fragment passed in. Those
 * helpers then read the customization, binding, icon, scan animator and low-light flag kept here.
 * The controller is started in onViewCreated, paused in onPause, and released when it is replaced
 * or in onDestroy. Results go to the parent through setFragmentResult under
 * OzLivenessSDK.Extra.REQUEST_CODE, and then the fragment removes itself. The companion builds
 * instances only after a license check and a permission check, and it holds string decoders that
 * rebuild text from tables with running arithmetic.
 */
package io.unico.liveness.sdk.screens

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.widget.ExpandableListView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import io.unico.internal.ActivityActionBinding
import io.unico.internal.ActionFlow
import io.unico.internal.CapabilitiesListener
import io.unico.internal.DecoderState
import io.unico.internal.HintDisplay
import io.unico.internal.LivenessContract
import io.unico.internal.LivenessScreen
import io.unico.internal.LivenessSession
import io.unico.internal.CameraControllerSelector
import io.unico.internal.HiddenNames
import io.unico.internal.LaunchMode
import io.unico.internal.ReflectionCache
import io.unico.internal.SdkLogger
import io.unico.internal.getLocalizedContext
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.UICustomization
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.math.sign

private var emptyBytes: ByteArray? = null
private var dataKeyA: Int = 0
private var flowIndex: Int = 0
private var flowStep: Int = 0

/**
 * Called from the companion's init block, so these file-level values are set the first time the
 * companion is loaded.
 */
private fun initDecoderKeys() {
  emptyBytes = ByteArray(0)
  dataKeyA = 102
}

/**
 * The constructor is private, so instances come only from create, which also supplies the
 * arguments that the actions property requires.
 */
class LivenessFragment private constructor() :
    Fragment(R.layout.activity_action),
    LivenessScreen,
    LivenessContract.LivenessView,
    CapabilitiesListener {

    /**
     * Read once from the global config when the fragment is constructed, so later config changes
     * do not reach an existing instance.
     */
    private val uiCustomization: UICustomization = OzLivenessSDK.config.customization
    private val debugVisualizationAllowed: Boolean = OzLivenessSDK.config.allowDebugVisualization

    override val customization get() = uiCustomization

    override val allowDebugVisualization get() = debugVisualizationAllowed

    /**
     * Computed on first access and then kept; if the fragment has no context at that moment, the
     * null result is cached for the rest of the fragment's life.
     */
    override val localeContext by lazy {
        context?.getLocalizedContext(OzLivenessSDK.config.locale)
    }

    override val activity: Activity?
        get() = getActivity()

    override val binding: ActivityActionBinding?
        get() = viewBinding

    // Actions arrive in the arguments as their ordinals.
    override val actions: List<OzAction> by lazy {
        // requireArguments throws when no arguments are set; a missing array gives an empty list,
        // and an ordinal outside OzAction.values() throws an index exception.
        requireArguments().getIntArray(OzLivenessSDK.Extra.EXTRA_ACTIONS)?.map { OzAction.values()[it] }
            ?: emptyList()
    }

    private var icon: Icon? = null

    private var viewBinding: ActivityActionBinding? = null

    private var acceptExpiresAt: Boolean = false

    private var animator: ViewPropertyAnimator? = null

    override val currentIcon: Icon?
        get() = icon

    private var step: ActionFlow.Step? = null

    /**
     * Delivers the outcome to whoever listens for REQUEST_CODE on the parent fragment manager;
     * errorMessage and result may be null and are stored as they are.
     */
    override fun finish(
        resultCode: Int,
        errorMessage: String?,
        result: Array<OzAbstractMedia>?,
    ) {
        setFragmentResult(
            OzLivenessSDK.Extra.REQUEST_CODE,
            bundleOf(
                OzLivenessSDK.Extra.EXTRA_RESULT_CODE to resultCode,
                OzLivenessSDK.Extra.EXTRA_ERROR_MESSAGE to errorMessage,
                OzLivenessSDK.Extra.EXTRA_MEDIA_RESULT to result
            )
        )

        // commit only schedules the removal, so this fragment stays attached until the transaction
        // runs.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    private var cancelHandle: LivenessSession.Handle? = null

    private var displayHintCancel: HintDisplay.Cancellation? = null


    private var presenter: LivenessContract.LivenessController? = null
    private var scanAnimator: ViewPropertyAnimator? = null
    private var lowLightWasDetected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with the fragment as lifecycle owner, so the callback intercepts back presses
        // only while this fragment is started and is removed when it is destroyed.
        getActivity()?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A back press becomes close(13) instead of the activity's default back handling.
                close(13)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A presenter replaced on view recreation is released then; the last one is released
        // here. Afterwards, every presenter call is a no-op through the null check.
        presenter?.release()
        presenter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps it from outliving the view; after this, the binding
        // getter returns null, so the Defaults helpers see no view.
        viewBinding = null
    }

    override fun onPause() {
        super.onPause()
        // Both log arguments are stored encoded and decoded at runtime
        val tagHolder = arrayOfNulls<Any>(1)
        // Each decode writes its string into slot 0 of a one-element holder, which is then read
        // back and cast to String.
        decryptString(
            TextUtils.lastIndexOf("", '0', 0, 0) - 1798507125,
            (1 - SystemClock.elapsedRealtimeNanos().sign).toByte(),
            -712152353 - SystemClock.elapsedRealtime().sign,
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 87,
            (-66 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toShort(),
            tagHolder
        )
        // intern returns the canonical pooled instance of the decoded text.
        val tag = (tagHolder[0] as String).intern()
        val messageHolder = arrayOfNulls<Any>(1)
        decryptString(
            -1798507130 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
            (ExpandableListView.getPackedPositionForChild(0, 0).sign + 1).toByte(),
            -712152341 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            -87 - TextUtils.indexOf("", "", 0),
            (80 - (ViewConfiguration.getTouchSlop() shr 8)).toShort(),
            messageHolder
        )
        SdkLogger.logInfo(tag, (messageHolder[0] as String).intern())
        // The controller is paused after logging; after onDestroy the presenter is null and this
        // call does nothing.
        presenter?.pause()
    }

    override fun onResume() {
        super.onResume()

        // The preview is set up again on every resume, but only while a view binding exists;
        // onViewCreated assigns it before the first resume.
        viewBinding?.let {
            initPreview(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Releases a controller left from an earlier view before a new one replaces it.
        presenter?.release()
        // Scoped to the view lifecycle's coroutine scope, so work launched there is cancelled when
        // the view is destroyed, even though the controller itself lives until onDestroy or the
        // next view.
        CameraControllerSelector.create(this, viewLifecycleOwner.lifecycleScope, LaunchMode.STANDARD).also {
            presenter = it
        }

        // initView runs before viewBinding is assigned, so during initView the binding getter
        // still returns the previous value, which is null on the first creation.
        ActivityActionBinding.bind(view).also {
            initView(it)
            viewBinding = it
        }

        // Started only after the binding is in place; this is also usually the first read of
        // actions, which triggers parsing of the arguments.
        presenter?.start(requireContext(), actions)
    }

    override fun getUiContext(): Context = requireContext()

    /**
     * Replaces the controller without releasing the previous one.
     */
    fun setPresenter(presenter: LivenessContract.LivenessController?) {
        this.presenter = presenter
    }

    override fun getPresenter() = presenter

    fun setBinding(binding: ActivityActionBinding?) {
        this.viewBinding = binding
    }

    override fun setFaceFitted(faceFitted: Boolean) {
        // Unlike most overrides, this one goes through dispatchCall with an argument array headed
        // by this fragment; the constants and the current time truncated to Int are passed along
        // unchanged.
        LivenessScreen.Defaults.dispatchCall(
            arrayOf<Any?>(this, faceFitted), -1611011799, 1611011803,
            System.currentTimeMillis().toInt()
        )
    }

    override fun getLowLightWasDetected(): Boolean = lowLightWasDetected

    override fun setLowLightWasDetected(lowLightWasDetected: Boolean) {
        this.lowLightWasDetected = lowLightWasDetected
    }

    override fun setCurrentIcon(icon: Icon?) {
        this.icon = icon
    }

    override fun setScanAnimator(scanAnimator: ViewPropertyAnimator?) {
        this.scanAnimator = scanAnimator
    }

    /**
     * The parameter keeps the name direction, but it is the binding that is passed on to the
     * Defaults helper.
     */
    fun initView(direction: ActivityActionBinding?) {
        LivenessScreen.Defaults.initView(this, direction)
    }

    fun initPreview(binding: ActivityActionBinding?) {
        LivenessScreen.Defaults.initPreview(this, binding)
    }

    override fun updateFrameRelativeHeight(relativeHeight: Float) {
        LivenessScreen.Defaults.updateFrameRelativeHeight(this, relativeHeight)
    }

    fun updateBounds(size: Size?, bounds: RectF?) {
        LivenessScreen.Defaults.updateBounds(this, size, bounds)
    }

    fun updateLogText(text: String?) {
        LivenessScreen.Defaults.updateLogText(this, text)
    }

    override fun shutDown(code: Int, list: MutableList<out OzAbstractMedia>?, message: String?) {
        LivenessScreen.Defaults.shutDown(this, code, list, message)
    }

    override fun lowLightDetected(value: Float) {
        // Routed through dispatchCall in the same way as setFaceFitted, with the fragment and the
        // measured value in the argument array.
        LivenessScreen.Defaults.dispatchCall(
            arrayOf<Any?>(this, value), 1845546187, -1845546187,
            System.currentTimeMillis().toInt()
        )
    }

    override fun initAntiScam(binding: ActivityActionBinding?) {
        LivenessScreen.Defaults.initAntiScam(this, binding)
    }

    override fun getScanAnimator(): ViewPropertyAnimator? = scanAnimator

    override fun updateHint(hint: Int, icon: Icon?) {
        LivenessScreen.Defaults.updateHint(this, hint, icon)
    }

    override fun startScan() {
        // Routed through dispatchCall with only the fragment in the argument array.
        LivenessScreen.Defaults.dispatchCall(
            arrayOf<Any?>(this), -1038504356, 1038504358,
            System.currentTimeMillis().toInt()
        )
    }

    override fun stopScan() {
        LivenessScreen.Defaults.stopScan(this)
    }

    override fun showActionTimeoutDialog() {
        LivenessScreen.Defaults.showActionTimeoutDialog(this)
    }

    companion object {

        private val stringBytes: ByteArray? = null

        // Builds a string from stringBytes by running subtraction and stores it in out[0]
        private fun decodeString(offset: Int, length: Short, seed: Byte, out: Array<Any?>) {
            // The table start and output size both come from arithmetic on the arguments: offset 0
            // starts at index 4, and length -2 gives size 1 - (-4) = 5 bytes.
            var index = 4 - offset * 4
            val size = 1 - length * 2
            val bytes = stringBytes
            var value = 66 - seed
            val result = ByteArray(size)
            var position: Int
            if (bytes == null) {
                val next = index + 1
                position = 0
                value = -index + size
                index = next
            } else {
                position = 0
            }
            // Each round emits the running value as one byte, then subtracts the next table entry;
            // after size bytes the array becomes a String, with ISO-8859-1 mapping each byte to
            // exactly one char.
            while (true) {
                result[position] = value.toByte()
                if (++position == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val current = bytes!![index]
                index++
                value = -current + value
            }
        }

    private var encodedDataB: ByteArray? = null
    private var dataKeyB: Int = 0
    private var encodedDataC: ByteArray? = null
    private var dataKeyC: Int = 0
    private var companionFlowIndex: Int = 0
    private var companionFlowStep: Int = 0
    private var verticalPosition: Int = 0
    private var yOffset: Int = 0
    private var timestampSeed: Long = 0L
    private var decodedChars: CharArray? = null

    /**
     * Runs when the companion is first loaded; companion properties declared below this block are
     * initialized after it, in textual order.
     */
    init {
      dataKeyB = 0
      encodedDataC = null
      initDecoderTables()
      companionFlowIndex = 0
      companionFlowStep = 1
      initDecoderKeys()
      verticalPosition = 0
      yOffset = 1
      timestampSeed = 7559205939109909220L
      // Reads the packed character table as UTF-16 chars from the ISO-8859-1 bytes
      val chars = CharArray(1340)
      ByteBuffer.wrap(""
        .toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1340)
      decodedChars = chars
    }

        private var stateRound = 0
        private var stateParity = 0
        private var decodeRound = 0
        private var decodeParity = 0
        private var key = 0L
        private lateinit var encodedChars: CharArray

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] with the given [seed]
         * and stores the resulting string in out[0]. The helper methods are resolved reflectively
         * and cached in [ReflectionCache.methods].
         */
        private fun decodeString(seed: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Works in two passes: the first turns each input char into a Long through two
            // reflected helpers, and the second narrows those Longs to chars.
            val state = DecoderState()
            val decoded = LongArray(length)
            state.position = 0
            // The loop body never increments state.position; the count advances only through the
            // third reflected helper, which receives state twice.
            while (state.position < length) {
                decodeParity = (decodeRound + 39) % 128
                val index = state.position
                val encoded = encodedChars[offset + index]
                val value: Long = try {
                    // Reflected methods are cached under fixed integer keys, so the class lookup
                    // and name resolution happen only on the first use of each key.
                    var method = ReflectionCache.methods[-591996284]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2684 - Drawable.resolveOpacity(0, 0),
                            (29447 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 43
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        resolveName(b, b1, (b1 - 1).toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-591996284] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so the cause is rethrown
                    // when present and callers see the helper's own exception.
                    throw e.cause ?: e
                }
                val position = state.position.toLong()
                val currentKey = key
                // The mixed value depends on the first helper's result, the char's position, the
                // companion's current key and the seed's char code.
                val mixed: Long = try {
                    var method = ReflectionCache.methods[1636254147]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1209 - Color.red(0),
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            View.getDefaultSize(0, 0) + 41
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        resolveName(b, b1, (b1 - 2).toByte(), name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1636254147] = method
                    }
                    (method as Method).invoke(null, value, position, currentKey, seed.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = mixed
                try {
                    var method = ReflectionCache.methods[-1194205056]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            1088 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 18490).toChar(),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 35
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        resolveName(b, b1, b1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeRound = (decodeParity + 101) % 128
            }
            val chars = CharArray(length)
            // Reset so that the second pass walks the same positions from 0, again advanced only
            // by the helper.
            state.position = 0
            while (state.position < length) {
                decodeParity = (decodeRound + 71) % 128
                val index = state.position
                // toInt then toChar keeps only the low 16 bits; for example, 0x10041 becomes 65601
                // and then the char 0x0041, 'A'.
                chars[index] = decoded[index].toInt().toChar()
                try {
                    // Uses the same cache key as the first pass, so whichever pass resolves the
                    // method first, the other reuses it.
                    var method = ReflectionCache.methods[-1194205056]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1087,
                            (18491 - Drawable.resolveOpacity(0, 0)).toChar(),
                            MotionEvent.axisFromString("") + 36
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        resolveName(b, b1, b1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result goes out through slot 0, like in the other decoders.
            out[0] = String(chars)
        }


        private var stringTable: ByteArray? = null
        private var stringTableSeed = 0
        private var branchCounter = 0

        private var byteTable: ByteArray? = null
        private var byteTableSeed = 0
        private var charTable: ByteArray? = null
        private var charTableSeed = 0
        private var flowCounter = 0
        private var flowState = 0

        @JvmStatic
        fun create(actions: List<OzAction>): LivenessFragment {
            flowCounter = (flowState + 67) % 128
            // Runs first, so an exception thrown here stops creation before the permission is
            // checked.
            OzLivenessSDK.licenseManager.checkLicense()
            val context = OzLivenessSDK.requireContext
            val permission = arrayOfNulls<Any>(1)
            decodeString(
                (6923 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                KeyEvent.getDeadChar(0, 0),
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 25,
                permission
            )
            // checkSelfPermission returns PERMISSION_GRANTED, which is 0, only when the permission
            // is held; any other result leads to the exception below.
            if (ContextCompat.checkSelfPermission(context, (permission[0] as String).intern()) != 0) {
                val message = arrayOfNulls<Any>(1)
                decodeString(
                    (AndroidCharacter.getMirror('0').code - 48).toChar(),
                    25 - (Process.myTid() shr 22),
                    TextUtils.lastIndexOf("", '0', 0) + 64,
                    message
                )
                // The message text is decoded only on this failure path.
                throw IllegalStateException((message[0] as String).intern())
            } else {
                // Actions are stored as an IntArray of ordinals, which the actions property maps
                // back; an empty list gives an empty array and so no actions.
                return LivenessFragment().apply {
                    arguments = bundleOf(
                        OzLivenessSDK.Extra.EXTRA_ACTIONS to actions.map(OzAction::ordinal).toIntArray()
                    )
                }
            }
        }

        // Rebuilds a string into out[0] by adding each byteTable entry to a running value
        private fun decodeBytes(seed: Byte, offset: Int, length: Int, out: Array<Any?>) {
            val size = length + 1
            val start = offset + 4
            var value = seed + 97
            val table = byteTable
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            var position: Int
            if (table == null) {
                position = start + 1
                value = start + value - 6
                index = 0
            } else {
                index = 0
                position = start
            }
            // The index is checked against the last slot after each store, so exactly size bytes
            // are written before the String is built.
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val next = table!![position]
                position++
                value = value + next - 6
            }
        }

        // Rebuilds a string into out[0] by subtracting each charTable entry from a running value
        private fun CharScanner(offsetSeed: Byte, valueSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
            val size = lengthSeed * 4 + 1
            var position = 4 - offsetSeed * 3
            val table = charTable
            var value = 106 - valueSeed * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            if (table == null) {
                position++
                value = -value + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val nextIndex = index + 1
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = table!![position]
                position++
                value = -next + value
                index = nextIndex
            }
        }

        private fun initByteTable() {
            byteTable = byteArrayOf()
            byteTableSeed = 23
        }

        private fun initCharTable() {
            charTable = byteArrayOf()
            charTableSeed = 209
        }

        /**
         * Declared to return RuntimeException but never returns: it throws its argument unchanged,
         * whatever its type.
         */
        private fun rethrow(thrown: Throwable): RuntimeException {
            throw thrown
        }

        // The fragment's own decoders of hidden strings and names: their tables are not in this
        // copy, so each throws where a hidden string is asked for (see HiddenNames).
        private fun initDecoderTables() {
            encodedDataB = byteArrayOf()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun decryptString(offset: Int, seed: Byte, key: Int, length: Int, shift: Short, out: Array<Any?>) {
            throw HiddenNames.hidden()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun resolveName(offset: Byte, length: Byte, seed: Byte, out: Array<Any?>) {
            throw HiddenNames.hidden()
        }

        /** The hidden records a protected screen (LogActivity) checks itself against. */
        @Suppress("UNUSED_PARAMETER")
        fun loadRecords(id: Int, offset: Int, token: Any?, key: Int): Array<Any?>? = throw HiddenNames.hidden()
    }
}
