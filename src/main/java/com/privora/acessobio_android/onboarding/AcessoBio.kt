/*
 * Collects capture settings for a core `LifecycleOwner` and builds a `UnicoCheckCamera` around it.
 * Each setter except `setTheme` looks up a core method by reflection, caches the `Method` in the
 * shared `ReflectionCache.methods` under a fixed integer key, and invokes it on the core. The
 * theme stays in this object until `build()` passes it to the core. `build()` then calls
 * `SessionInfo.prepareBuild()` and `finishBuild()` in that order and wraps the core. When the core
 * is null, the setters skip the reflective call, but `setOrigin` still registers its origin with
 * `SessionInfo`.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.LifecycleOwner
import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.exceptions.UnicoCheckException
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraImpl
import com.privora.acessobio_android.onboarding.models.Environment
import com.privora.acessobio_android.onboarding.types.OriginType
import io.unico.sdk.capture.DefaultAcessoBioTheme
import io.unico.sdk.capture.ErrorMessages
import io.unico.sdk.capture.toCaptureOrigin
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.SessionInfo
import java.lang.reflect.Method

/**
 * Every setter returns this same instance through `apply`, so calls can be chained and the last
 * value set for an option wins.
 */
class AcessoBio : IAcessoBioBuilder {

    /**
     * Starts as the default theme, but `setTheme(null)` can clear it, and `build()` then fails at
     * `!!` when a core exists.
     */
    private var iAcessoBioTheme: IAcessoBioTheme? = DefaultAcessoBioTheme()
    /**
     * This is null only when the third constructor receives null; `build()` then throws at
     * `core!!`.
     */
    private var core: LifecycleOwner? = null

    /**
     * Usa o próprio contexto como listener
     */
    constructor(context: Context?) {
        // A null context fails the `is` check too, so both null and a context that does not
        // implement `AcessoBioListener` raise `UnicoCheckException`.
        val listenerInterface = if (context is AcessoBioListener) {
            context as AcessoBioListener
        } else {
            throw UnicoCheckException(ErrorMessages.listenerNotImplemented.text())
        }
        // Delegates to the two-argument constructor through a temporary instance and keeps only
        // its core; the temporary object's theme is discarded.
        this.core = AcessoBio(context, listenerInterface).core
    }

    /*** Carrega o core a partir do contexto e do listener **/
    constructor(context: Context, listener: AcessoBioListener) {
        // Whatever the loader returns becomes the core that every later setter targets.
        this.core = UnicoCheckLoader(context, listener).load()
    }

    /**
     * Usa um core já criado
     */
    constructor(core: LifecycleOwner?) {
        this.core = core
    }

    override fun setLocale(locale: LocaleTypes): IAcessoBioBuilder = apply {
        this.core?.apply {
            // Método do core resolvido por reflexão e guardado em cache
            try {
                // The cache is shared by all instances, so the lookup runs once per key. Each
                // setter uses its own key, and a key reused for a different signature would hand
                // back the wrong `Method`.
                val cache = ReflectionCache.methods
                var method = cache[-1960227278]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                        30 - TextUtils.indexOf("", '0', 0),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 747
                    ) as Class<*>).getMethod("setY", LocaleTypes::class.java)
                    cache[-1960227278] = method
                }
                (method as Method).invoke(this, locale)
            } catch (e: Throwable) {
                // A reflective call wraps the core's own exception in `InvocationTargetException`,
                // so rethrowing `cause` exposes the original error. A lookup failure such as
                // `NoSuchMethodException` has no cause and is rethrown as is.
                throw e.cause ?: e
            }
        }
    }

    override fun setEnvironment(environment: Environment): IAcessoBioBuilder = apply {
        this.core?.apply {
            // Método do core resolvido por reflexão e guardado em cache
            try {
                val cache = ReflectionCache.methods
                var method = cache[-664095739]
                if (method == null) {
                    val c = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    method = (ReflectionCache.loadClass(
                        c,
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 30,
                        Color.argb(0, 0, 0, 0) + 747
                    ) as Class<*>).getMethod("getDrawableState", Environment::class.java)
                    cache[-664095739] = method
                }
                (method as Method).invoke(this, environment)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    override fun setTimeoutSession(timeout: Double): IAcessoBioBuilder = apply {
        this.core?.apply {
            // Kotlin's `toLong` truncates toward zero and maps NaN to 0, so 40.9 becomes 40. This
            // matches the primitive `long` parameter requested in the lookup below.
            val l = timeout.toLong()
            // Método do core resolvido por reflexão e guardado em cache
            try {
                val cache = ReflectionCache.methods
                var method = cache[-118487258]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    method = (ReflectionCache.loadClass(
                        ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                        31 - Color.argb(0, 0, 0, 0),
                        747 - (ViewConfiguration.getPressedStateDuration() shr 16)
                    ) as Class<*>).getMethod("getDrawableState", Long::class.javaPrimitiveType)
                    cache[-118487258] = method
                }
                (method as Method).invoke(this, l)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    override fun setTheme(iAcessoBioTheme: IAcessoBioTheme?): IAcessoBioBuilder = apply {
        // This only stores the theme; nothing reaches the core until `build()`.
        this.iAcessoBioTheme = iAcessoBioTheme
    }

    override fun setOrigin(type: OriginType, value: String): IAcessoBioBuilder = apply {
        this.core?.apply {
            // Método do core resolvido por reflexão e guardado em cache
            try {
                val cache = ReflectionCache.methods
                var method = cache[-1983923025]
                if (method == null) {
                    val c = (TextUtils.indexOf("", '0') + 1).toChar()
                    val i = (ViewConfiguration.getEdgeSlop() shr 16) + 31
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    method = (ReflectionCache.loadClass(
                        c,
                        i,
                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 746
                    ) as Class<*>).getMethod("getDrawableState", OriginType::class.java, String::class.java)
                    cache[-1983923025] = method
                }
                (method as Method).invoke(this, type, value)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // This runs only after the core call returns normally, so an exception there skips it.
        // With a null core it runs alone, converting `type` through `toCaptureOrigin`.
        SessionInfo.registerOrigin(toCaptureOrigin(type), value)
    }

    /**
     * The lookup asks for a primitive `boolean` parameter, so the core method must take the
     * unboxed type.
     */
    override fun setAutoCapture(autoCapture: Boolean): IAcessoBioBuilder = apply {
        this.core?.apply {
            // Método do core resolvido por reflexão e guardado em cache
            try {
                val cache = ReflectionCache.methods
                var method = cache[-118486762]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (Process.myTid() shr 22).toChar(),
                        31 - View.MeasureSpec.getMode(0),
                        746 - ImageFormat.getBitsPerPixel(0)
                    ) as Class<*>).getMethod("getDrawableState", Boolean::class.javaPrimitiveType)
                    cache[-118486762] = method
                }
                (method as Method).invoke(this, autoCapture)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * This resolves a different method name than the other setters, under its own cache key, with
     * a primitive `boolean` parameter.
     */
    override fun setSmartFrame(smartFrame: Boolean): IAcessoBioBuilder = apply {
        this.core?.apply {
            // Método do core resolvido por reflexão e guardado em cache
            try {
                val cache = ReflectionCache.methods
                var method = cache[-2141669222]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 31,
                        746 - ImageFormat.getBitsPerPixel(0)
                    ) as Class<*>).getMethod("dispatchDisplayHint", Boolean::class.javaPrimitiveType)
                    cache[-2141669222] = method
                }
                (method as Method).invoke(this, smartFrame)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    override fun build(): UnicoCheckCamera {
        this.core?.apply {
            // `!!` throws `NullPointerException` here if `setTheme(null)` was called; with a null
            // core this whole block is skipped and the theme is never checked.
            val theme = iAcessoBioTheme!!
            // Método do core resolvido por reflexão e guardado em cache
            try {
                val cache = ReflectionCache.methods
                var method = cache[-629733117]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        Color.alpha(0).toChar(),
                        TextUtils.indexOf("", "") + 31,
                        ImageFormat.getBitsPerPixel(0) + 748
                    ) as Class<*>).getMethod("getDrawableState", IAcessoBioTheme::class.java)
                    cache[-629733117] = method
                }
                (method as Method).invoke(this, theme)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // These calls run after the theme reaches the core and before the camera is created, and
        // they run even when the core is null.
        SessionInfo.prepareBuild()
        SessionInfo.finishBuild()
        // The camera receives the same core the setters configured; a null core makes `core!!`
        // throw, but only after both `SessionInfo` calls have already run.
        return UnicoCheckCameraImpl(
            core!!
        )
    }

}
