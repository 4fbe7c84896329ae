package io.unico.liveness.sdk.screens

import android.app.Activity
import android.view.ViewPropertyAnimator
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import io.unico.internal.ActionBinding
import io.unico.internal.ActionFlow
import io.unico.internal.LivenessScreen
import io.unico.internal.getLocalizedContext
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.UICustomization

/**
 * Instances come from create, which fills the arguments that actions reads.
 */
class LivenessFragment private constructor() :
    Fragment(R.layout.activity_action),
    LivenessScreen {

    /**
     * Config is read when the fragment is constructed, so later config changes do not reach this
     * instance.
     */
    private val uiCustomization: UICustomization = OzLivenessSDK.config.customization
    private val debugVisualizationAllowed: Boolean = OzLivenessSDK.config.allowDebugVisualization

    override val customization get() = uiCustomization

    override val allowDebugVisualization get() = debugVisualizationAllowed

    /**
     * Evaluated once on first access; if the fragment has no context then, null is kept.
     */
    override val localeContext by lazy {
        context?.getLocalizedContext(OzLivenessSDK.config.locale)
    }

    override val activity: Activity?
        get() = getActivity()

    override val binding: ActionBinding?
        get() = viewBinding

    // Actions arrive in the arguments as their ordinals.
    override val actions: List<OzAction> by lazy {
        // A missing array yields no actions; an ordinal outside OzAction.values() throws, so the
        // enum order must match the one create encoded.
        requireArguments().getIntArray(OzLivenessSDK.Extra.EXTRA_ACTIONS)?.map { OzAction.values()[it] }
            ?: emptyList()
    }

    private var icon: Icon? = null

    private var viewBinding: ActionBinding? = null

    private var acceptExpiresAt: Boolean = false

    private var animator: ViewPropertyAnimator? = null

    override val currentIcon: Icon?
        get() = icon

    private var step: ActionFlow.Step? = null

    override fun finish(
        resultCode: Int,
        errorMessage: String?,
        result: Array<OzAbstractMedia>?,
    ) {
        // The result is posted before the fragment removes itself, under REQUEST_CODE.
        setFragmentResult(
            OzLivenessSDK.Extra.REQUEST_CODE,
            bundleOf(
                OzLivenessSDK.Extra.EXTRA_RESULT_CODE to resultCode,
                OzLivenessSDK.Extra.EXTRA_ERROR_MESSAGE to errorMessage,
                OzLivenessSDK.Extra.EXTRA_MEDIA_RESULT to result
            )
        )

        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    companion object {

        @JvmStatic
        fun create(
            actions: List<OzAction>,
        ): LivenessFragment = LivenessFragment().apply {
            arguments = bundleOf(
                OzLivenessSDK.Extra.EXTRA_ACTIONS to actions.map(OzAction::ordinal).toIntArray()
            )
        }
    }

}
