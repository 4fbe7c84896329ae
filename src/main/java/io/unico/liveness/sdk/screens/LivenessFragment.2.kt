package io.unico.liveness.sdk.screens

import android.content.Context
import android.graphics.RectF
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.widget.ExpandableListView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import io.unico.internal.LivenessBinding
import io.unico.internal.LivenessContract
import io.unico.internal.LivenessScreen
import io.unico.internal.PresenterFactory
import io.unico.internal.PresenterMode
import io.unico.internal.SdkLogger
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.customization.Icon
import kotlin.math.sign

class LivenessFragment : Fragment(), LivenessScreen {

    private var binding: LivenessBinding? = null
    private var presenter: LivenessContract.Presenter? = null
    private var currentIcon: Icon? = null
    private var scanAnimator: ViewPropertyAnimator? = null
    private var lowLightWasDetected = false
    private val customization = OzLivenessSDK.getConfig().customization
    private val allowDebugVisualization = OzLivenessSDK.getConfig().allowDebugVisualization

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back press closes the screen through close() instead of popping the fragment. The
        // callback is bound to this fragment's lifecycle, so it stops intercepting once the
        // fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                close(13)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter outlives view recreation and is released only here. Afterwards, every
        // presenter call is a no-op through the null check.
        presenter?.onDestroy()
        presenter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drop the view binding so the views are not held past the view lifecycle. Between here
        // and the next onViewCreated, binding-dependent work such as initPreview in onResume is
        // skipped.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Both log arguments are stored encoded and decoded at runtime
        val tagHolder = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.lastIndexOf("", '0', 0, 0) - 1798507125,
            (1 - SystemClock.elapsedRealtimeNanos().sign).toByte(),
            -712152353 - SystemClock.elapsedRealtime().sign,
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 87,
            (-66 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toShort(),
            tagHolder
        )
        // Interning makes equal decoded tags share one String instance.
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
        presenter?.onPause()
    }

    override fun onResume() {
        super.onResume()

        binding?.let {
            initPreview(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is created before the binding and runs in the view's lifecycleScope, so
        // its coroutines are cancelled when the view is destroyed. Each new view replaces the
        // presenter.
        PresenterFactory.create(this, viewLifecycleOwner.lifecycleScope, PresenterMode.STANDARD).also {
            presenter = it
        }

        // initView runs before the field is assigned, so during initView the binding field still
        // holds its previous value.
        LivenessBinding.bind(view).also {
            initView(it)
            binding = it
        }

        // start is called only after both the presenter and the binding are in place.
        presenter?.start(requireContext(), actions)
    }

    /**
     * requireContext throws IllegalStateException if the fragment is not attached.
     */
    override fun getUiContext(): Context = requireContext()

    fun setPresenter(presenter: LivenessContract.Presenter?) {
        this.presenter = presenter
    }

    override fun getPresenter() = presenter

    fun setBinding(binding: LivenessBinding?) {
        this.binding = binding
    }

    override fun setFaceFitted(faceFitted: Boolean) {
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
        currentIcon = icon
    }

    override fun setScanAnimator(scanAnimator: ViewPropertyAnimator?) {
        this.scanAnimator = scanAnimator
    }

    fun initView(direction: LivenessBinding?) {
        LivenessScreen.Defaults.initView(this, direction)
    }

    fun initPreview(binding: LivenessBinding?) {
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

    override fun shutDown(code: Int, list: List<OzAbstractMedia>?, message: String?) {
        LivenessScreen.Defaults.shutDown(this, code, list, message)
    }

    override fun lowLightDetected(value: Float) {
        LivenessScreen.Defaults.dispatchCall(
            arrayOf<Any?>(this, value), 1845546187, -1845546187,
            System.currentTimeMillis().toInt()
        )
    }

    override fun initAntiScam(binding: LivenessBinding?) {
        LivenessScreen.Defaults.initAntiScam(this, binding)
    }

    override fun getScanAnimator(): ViewPropertyAnimator? = scanAnimator

    override fun updateHint(hint: Int, icon: Icon?) {
        LivenessScreen.Defaults.updateHint(this, hint, icon)
    }

    override fun startScan() {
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
            // The output length is 1 - length * 2, so length must be zero or negative. For
            // example, length -2 gives 5 bytes and length 0 gives 1 byte. The read index starts at
            // 4 - offset * 4, so offset 1 starts at 0.
            var index = 4 - offset * 4
            val size = 1 - length * 2
            val bytes = stringBytes
            // This is the first output byte. Each later byte is the previous value minus the next
            // source byte.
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
            while (true) {
                result[position] = value.toByte()
                if (++position == size) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string length equals
                    // size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val current = bytes!![index]
                index++
                value = -current + value
            }
        }
    }

}
