package io.unico.sdk.capture

object SessionRequestMapper {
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
