/*
 * Prepares a capture session for five entry points (generic, document and selfie, taking either a
 * config source or a string key) and reports the outcome to a listener on the main thread. Each
 * prepare method stores a new SessionCallback in the shared callback field, then starts a
 * background task that reflectively calls iAcessoBioSelfie on the lifecycle owner with the input,
 * that callback and a Boolean. The SDK answers through the callback, which posts to the main
 * looper and then either reports the error or hands the listener an opener built around the same
 * lifecycle owner. Resolved Method objects are cached in MethodLookup.methodCache, under one key
 * for each parameter signature.
 */
package com.privora.acessobio_android.onboarding.camera

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.lifecycle.LifecycleOwner
import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraOpener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraOpener
import com.privora.acessobio_android.services.dto.ErrorBio
import io.unico.sdk.capture.SessionCallback as IPrepareCamera
import io.unico.sdk.capture.MethodLookup
import java.lang.reflect.Method

/**
 * The lifecycle owner is used in two ways: it is the receiver of the reflective call, and it is
 * the object every opener wraps once preparation succeeds.
 */
class UnicoCheckCameraImpl(private val lifecycleOwner: LifecycleOwner) : UnicoCheckCamera {
    /**
     * Holds the callback from the most recent prepare call, and each prepare call overwrites it.
     * The reflect helpers read this field rather than taking the callback as a parameter, so it
     * must be set before their background task runs.
     */
    private var callback: IPrepareCamera? = null

    /**
     * Generic preparation: on success the listener gets a CameraOpener, and on failure
     * onCameraFailed receives the ErrorBio.
     */
    override fun prepareCamera(options: AcessoBioConfigDataSource, listener: CameraListener) {
        // Assigned before AsyncTask.execute, because reflectSourceFalse reads callback with !! and
        // would throw if the field were still null.
        this.callback = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                // The SDK may call back on any thread, so posting to the main looper makes the
                // listener always run on the UI thread.
                Handler(Looper.getMainLooper()).post {
                    this.reportError(listener, error)
                }
            }

            override fun onSuccess() {
                Handler(Looper.getMainLooper()).post {
                    this.reportReady(listener)
                }
            }

            private fun reportError(
                listener: CameraListener,
                error: ErrorBio
            ) = listener.onCameraFailed(error)

            // The opener wraps the lifecycle owner that the session was prepared on, through
            // getUnicoCheck.
            private fun reportReady(listener: CameraListener) =
                listener.onCameraReady(CameraOpener(this@UnicoCheckCameraImpl.getUnicoCheck()))
        }

        // Runs on AsyncTask's shared executor, so the reflective call and any exception it
        // rethrows stay off the calling thread. This path passes false as the flag.
        AsyncTask.execute { reflectSourceFalse(this, options) }
    }

    /**
     * Document preparation by string key; it is one of the two paths that pass true as the flag.
     */
    override fun prepareDocumentCamera(key: String, listener: DocumentCameraListener) {
        this.callback = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                Handler(Looper.getMainLooper()).post {
                    this.reportError(listener, error)
                }
            }

            override fun onSuccess() {
                Handler(Looper.getMainLooper()).post {
                    this.reportReady(listener)
                }
            }

            private fun reportError(
                listener: DocumentCameraListener,
                error: ErrorBio
            ) = listener.onDocumentFailed(error)

            private fun reportReady(listener: DocumentCameraListener) =
                listener.onCameraReady(DocumentCameraOpener(this@UnicoCheckCameraImpl.getUnicoCheck()))
        }

        // Uses the String signature with flag true; the result arrives through the callback that
        // was just stored.
        AsyncTask.execute { reflectStringTrue(this, key) }
    }

    /**
     * Selfie preparation by string key: it uses the same String signature as the document key path
     * but passes false.
     */
    override fun prepareSelfieCamera(key: String, listener: SelfieCameraListener) {
        this.callback = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                Handler(Looper.getMainLooper()).post {
                    this.reportError(listener, error)
                }
            }

            override fun onSuccess() {
                Handler(Looper.getMainLooper()).post {
                    this.reportReady(listener)
                }
            }

            private fun reportError(
                listener: SelfieCameraListener,
                error: ErrorBio
            ) = listener.onSelfieFailed(error)

            private fun reportReady(listener: SelfieCameraListener) =
                listener.onCameraReady(SelfieCameraOpener(this@UnicoCheckCameraImpl.getUnicoCheck()))
        }

        // Flag false, which distinguishes this call from prepareDocumentCamera(key) when both
        // resolve the same cached method.
        AsyncTask.execute { reflectStringFalse(this, key) }
    }

    /**
     * Document preparation from a config source; success and failure reach DocumentCameraListener
     * just as in the key-based overload.
     */
    override fun prepareDocumentCamera(
        options: AcessoBioConfigDataSource,
        listener: DocumentCameraListener
    ) {
        this.callback = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                Handler(Looper.getMainLooper()).post {
                    this.reportError(listener, error)
                }
            }

            override fun onSuccess() {
                Handler(Looper.getMainLooper()).post {
                    this.reportReady(listener)
                }
            }

            private fun reportError(
                listener: DocumentCameraListener,
                error: ErrorBio
            ) = listener.onDocumentFailed(error)

            private fun reportReady(listener: DocumentCameraListener) =
                listener.onCameraReady(DocumentCameraOpener(this@UnicoCheckCameraImpl.getUnicoCheck()))
        }

        // Config-source signature with flag true; document paths are the only callers that pass
        // true.
        AsyncTask.execute { reflectSourceTrue(this, options) }
    }

    /**
     * Selfie preparation from a config source; it takes the same reflective route as prepareCamera
     * (config source, flag false) and differs only in the opener and listener types.
     */
    override fun prepareSelfieCamera(
        options: AcessoBioConfigDataSource,
        listener: SelfieCameraListener
    ) {
        this.callback = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                Handler(Looper.getMainLooper()).post {
                    this.reportError(listener, error)
                }
            }

            override fun onSuccess() {
                Handler(Looper.getMainLooper()).post {
                    this.reportReady(listener)
                }
            }

            private fun reportError(
                listener: SelfieCameraListener,
                error: ErrorBio
            ) = listener.onSelfieFailed(error)

            private fun reportReady(listener: SelfieCameraListener) =
                listener.onCameraReady(SelfieCameraOpener(this@UnicoCheckCameraImpl.getUnicoCheck()))
        }

        // Passes false, the same arguments as the prepareCamera path, so the target call cannot
        // tell the two apart; only the stored callback differs.
        AsyncTask.execute {
            reflectSourceFalseSelfie(
                this,
                options
            )
        }
    }

    // Looks up the capture method once (cached by key) and invokes it with the config, the callback and a flag.
    private fun reflectSourceTrue(impl: UnicoCheckCameraImpl, source: AcessoBioConfigDataSource) {
        val owner = impl.lifecycleOwner
        // Read on the background thread at call time, so if a second prepare call overwrites the
        // field first, this task uses the newer callback.
        val callback = impl.callback!!
        val flag = true
        try {
            // Positions 0, 1 and 2 must match the parameter order given to getMethod below; the
            // order in which the slots are filled does not matter.
            val args = arrayOfNulls<Any>(3)
            args[2] = flag
            args[1] = callback
            args[0] = source
            val cache = MethodLookup.methodCache
            // The same key is used by reflectSourceFalse and reflectSourceFalseSelfie. Whichever
            // of the three runs first resolves and stores the Method, and later calls skip
            // resolution; for example, prepareCamera followed by prepareDocumentCamera(options)
            // resolves only once.
            var method = cache[-745207752]
            if (method == null) {
                val c = (-1 - android.os.Process.getGidForName("")).toChar()
                val i = View.resolveSize(0, 0) + 31
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                // getMethod matches exact parameter types and public methods only, so the third
                // type must be java.lang.Boolean (javaObjectType); a primitive boolean parameter
                // would not match and would throw NoSuchMethodException.
                method = (MethodLookup.resolveClass(c, i, zoomControlsTimeout.compareTo(0L) + 746) as Class<*>)
                    .getMethod(
                        "iAcessoBioSelfie", AcessoBioConfigDataSource::class.java, IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                // Written without synchronization, so two tasks racing here may both resolve the
                // method; each stores an equivalent Method.
                cache[-745207752] = method
            }
            (method as Method).invoke(owner, *args)
        } catch (e: Throwable) {
            // Method.invoke wraps any exception thrown by the target in InvocationTargetException,
            // so the cause is rethrown to surface the target's own error.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            // Failures with no cause, such as a failed lookup or cast, propagate unchanged.
            throw e
        }
    }

    // Looks up the capture method once (cached by key) and invokes it with the config, the callback and a flag.
    private fun reflectSourceFalse(impl: UnicoCheckCameraImpl, source: AcessoBioConfigDataSource) {
        val owner = impl.lifecycleOwner
        val callback = impl.callback!!
        val flag = false
        try {
            val args = arrayOfNulls<Any>(3)
            args[2] = flag
            args[1] = callback
            args[0] = source
            val cache = MethodLookup.methodCache
            // Shares the config-signature cache slot with reflectSourceTrue; only the flag and the
            // way the class is resolved differ.
            var method = cache[-745207752]
            if (method == null) {
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                method = (MethodLookup.resolveClass(
                    (1 - currentThreadTimeMillis.compareTo(-1L)).toChar(),
                    complexToFraction.compareTo(0.0f) + 31,
                    KeyEvent.normalizeMetaState(0) + 747
                ) as Class<*>)
                    .getMethod(
                        "iAcessoBioSelfie", AcessoBioConfigDataSource::class.java, IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                cache[-745207752] = method
            }
            (method as Method).invoke(owner, *args)
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    // Looks up the capture method once (cached by key) and invokes it with the key, the callback and a flag.
    private fun reflectStringTrue(impl: UnicoCheckCameraImpl, key: String) {
        val owner = impl.lifecycleOwner
        val callback = impl.callback!!
        val flag = true
        try {
            val args = arrayOfNulls<Any>(3)
            args[2] = flag
            args[1] = callback
            args[0] = key
            val cache = MethodLookup.methodCache
            // A separate key from the config-source helpers, because the first parameter type here
            // is String and the two Method objects differ.
            var method = cache[-704250420]
            if (method == null) {
                val c = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val uptimeMillis = SystemClock.uptimeMillis()
                method = (MethodLookup.resolveClass(
                    c,
                    32 - currentThreadTimeMillis.compareTo(-1L),
                    uptimeMillis.compareTo(0L) + 746
                ) as Class<*>)
                    .getMethod(
                        "iAcessoBioSelfie", String::class.java, IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                cache[-704250420] = method
            }
            (method as Method).invoke(owner, *args)
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    // Looks up the capture method once (cached by key) and invokes it with the key, the callback and a flag.
    private fun reflectStringFalse(impl: UnicoCheckCameraImpl, key: String) {
        val owner = impl.lifecycleOwner
        val callback = impl.callback!!
        val flag = false
        try {
            val args = arrayOfNulls<Any>(3)
            args[2] = flag
            args[1] = callback
            args[0] = key
            val cache = MethodLookup.methodCache
            // Shares the String-signature slot with reflectStringTrue, so a selfie key call after
            // a document key call reuses the cached Method.
            var method = cache[-704250420]
            if (method == null) {
                method = (MethodLookup.resolveClass(
                    ExpandableListView.getPackedPositionType(0L).toChar(),
                    (ViewConfiguration.getEdgeSlop() shr 16) + 31,
                    android.os.Process.getGidForName("") + 748
                ) as Class<*>)
                    .getMethod(
                        "iAcessoBioSelfie", String::class.java, IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                cache[-704250420] = method
            }
            (method as Method).invoke(owner, *args)
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    // Looks up the capture method once (cached by key) and invokes it with the config, the callback and a flag.
    private fun reflectSourceFalseSelfie(impl: UnicoCheckCameraImpl, source: AcessoBioConfigDataSource) {
        val owner = impl.lifecycleOwner
        val callback = impl.callback!!
        val flag = false
        try {
            val args = arrayOfNulls<Any>(3)
            args[2] = flag
            args[1] = callback
            args[0] = source
            val cache = MethodLookup.methodCache
            // Same slot and signature as reflectSourceFalse; the arguments sent to the target are
            // identical.
            var method = cache[-745207752]
            if (method == null) {
                method = (MethodLookup.resolveClass(
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                    ExpandableListView.getPackedPositionGroup(0L) + 31,
                    (ViewConfiguration.getEdgeSlop() shr 16) + 747
                ) as Class<*>)
                    .getMethod(
                        "iAcessoBioSelfie", AcessoBioConfigDataSource::class.java, IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                cache[-745207752] = method
            }
            (method as Method).invoke(owner, *args)
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    /**
     * Returns the callback stored by the latest prepare call, or null if no prepare method has run
     * yet.
     */
    fun getIPrepareCamera(): IPrepareCamera? {
        return this.callback
    }

    /**
     * Exposes the lifecycle owner so that the anonymous callbacks can pass it to the opener
     * constructors.
     */
    internal fun getUnicoCheck(): LifecycleOwner {
        return this.lifecycleOwner
    }
}
