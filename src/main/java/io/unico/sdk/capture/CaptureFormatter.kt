/*
 * Turns a CaptureDescription into length and style strings using formatters taken from
 * ServiceLocator. The init block loads one module first, and each formatter is resolved only on
 * its first format call.
 */
package io.unico.sdk.capture

class CaptureFormatter(debug: Boolean = false) {

    // Registers the service module before the formatters are resolved lazily
    init {
        if (debug) {
            ServiceLocator.loadModules(listOf(DebugModule()))
        } else {
            ServiceLocator.loadModules(listOf(DefaultModule()))
        }
    }

    /**
     * lazy calls StyleInitializer.invoke once, after init has loaded a module.
     */
    private val styleLazy = lazy(StyleInitializer)

    private val styleInstance
        get() = styleLazy.value

    private val lengthLazy = lazy(LengthInitializer)

    private val lengthInstance
        get() = lengthLazy.value

    fun formatLength(
        description: CaptureDescription
    ): String = lengthInstance.format(description)

    fun formatStyle(description: CaptureDescription): String = styleInstance.format(description)
}
