package io.unico.sdk.capture

/** The [ImplementationMode] that ImplementationModeProvider builds from the registered service or source. */
class ImplementationModeAdapter private constructor(
    private val service: ImplementationModeService?,
    private val source: ImplementationModeSource?
) : ImplementationMode {

    constructor(service: ImplementationModeService) : this(service, null)

    constructor(source: ImplementationModeSource) : this(null, source)
}
