package io.unico.sdk.capture

/**
 * Each call, whether to getCurrentDrawable or invoke, builds a new CurrentDrawable and caches
 * nothing.
 */
internal object CurrentDrawableFactory : Function0<CurrentDrawable> {

    fun getCurrentDrawable() : CurrentDrawable {
        return CurrentDrawable()
    }

    override fun invoke(): CurrentDrawable {
        return this.getCurrentDrawable()
    }
}
