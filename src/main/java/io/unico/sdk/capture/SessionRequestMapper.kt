package io.unico.sdk.capture

/** Maps what a session request needs (the key, the SDK's and the device's data) to its body. */
abstract class SessionRequestMapper {
    abstract fun map(key: String?, sdkData: Any?, deviceData: DeviceData): SessionRequestBody

    companion object {
    @JvmStatic
    fun toRequestBody(details: SessionDetails): SessionRequestBody {
        return SessionRequestBody(
            details.id,
            details.name,
            SessionDetails.dispatch(
                arrayOf<Any?>(details),
                1659248538,
                -1659248538,
                System.identityHashCode(details)
            ) as Boolean?,
            details.expirationDate,
            details.category,
            details.isVisible,
            details.location,
        )
    }
    }
}
