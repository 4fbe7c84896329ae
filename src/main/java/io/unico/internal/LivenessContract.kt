/*
 * Declares the two sides of a liveness capture screen as interfaces, with no behaviour of their
 * own. LivenessView is the UI side: it shows hints, face-fit state, low-light warnings and
 * captured media, and it can start or stop scanning. LivenessController is the capture side: it is
 * attached to a PreviewHost, is given OzAction lists, and exposes start, pause, resume, retry,
 * cancel and release.
 */
package io.unico.internal

import android.content.Context
import android.util.Size
import androidx.lifecycle.LifecycleOwner
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon

interface LivenessContract {

    /**
     * Because it extends LifecycleOwner, every view implementer must also provide an Android
     * lifecycle.
     */
    interface LivenessView :
        LifecycleOwner {

        /**
         * cancelMedia and message both default to null, so a caller can shut down by passing only
         * the view id.
         */
        fun shutDown(
            faceNotFittedViewId: Int,
            cancelMedia: MutableList<out OzAbstractMedia>? = null,
            message: String? = null
        )

        fun lowLightDetected(brightness: Float)

        fun setFaceFitted(isFitted: Boolean)

        fun updateFrameRelativeHeight(height: Float)

        fun updateHint(
            hintViewId: Int,
            hintImage: Icon? = null
        )

        fun showActionTimeoutDialog()
        fun stopScan()

        fun startScan()

        fun getUiContext(): Context

        fun onMediaCaptured(media: List<OzAbstractMedia>)

        /**
         * This overload takes nullable text strings, while the other updateHint takes a view id
         * and an optional Icon.
         */
        fun updateHint(text: String?, subText: String?)

    }

    interface LivenessController {

        fun getPreviewSize(): Size?

        fun cancel(
            parsedMediaUrl: Boolean
        )

        fun attach(
            host: PreviewHost,
            context: Context
        )

        /**
         * MutableList<out OzAction> accepts lists of any OzAction subtype, but the method cannot
         * add elements to them.
         */
        fun setActions(
            context: Context,
            actions: MutableList<out OzAction>
        )

        fun resume()

        val videoUrl: Boolean

        fun pause()

        fun release()

        fun retry()

        fun start(uiContext: Context, actions: List<OzAction>)
    }

}
