package io.unico.liveness.sdk.exceptions

/**
 * The liveness SDK's error: a message, the cause if any, and an error code (0 when none is given).
 */
open class OzException(
    val errorCode: Int,
    message: String?,
    cause: Throwable? = null
) : Exception(message, cause) {

    constructor() : this(0, null, null)

    constructor(message: String?) : this(0, message, null)

    constructor(message: String?, cause: Throwable?) : this(0, message, cause)

    constructor(cause: Throwable) : this(0, cause.message, cause)
}
