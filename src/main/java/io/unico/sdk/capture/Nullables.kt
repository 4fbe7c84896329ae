package io.unico.sdk.capture

/** Defaults for absent values in tracked events. */
object Nullables {
    @JvmStatic
    fun orFalse(value: Boolean?): Boolean = value ?: false

    @JvmStatic
    fun orEmpty(value: String?): String = value ?: ""
}
