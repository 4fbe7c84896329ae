package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK
import retrofit2.Response

/**
 * The licence server, as the licence manager (ECDSA256) and DelayedRequestTask use it: [check]
 * confirms an online licence and answers a signed token; [send] reports a feature's use.
 */
interface RequestService {
    suspend fun check(request: LicenseCheckRequest): Response<LicenseTokenResponse>

    suspend fun send(id: String, payload: RequestPayload)
}

/** What the licence manager sends to confirm an online licence. */
data class LicenseCheckRequest(
    val productId: String?,
    val licenseKey: String?,
    val accountId: String,
    val appId: String
)

/** The licence server's answer: a signed token (header.payload.signature). */
data class LicenseTokenResponse(val token: String? = null)

/** A feature's use, reported to the licence server by DelayedRequestTask. */
data class RequestPayload(val reference: String, val productId: String, val accountId: String)

/** A request waiting to go to the licence server. */
data class QueuedRequest(val id: String, val type: Type) {
    enum class Type { FINAL }
}

/** The claims of the licence server's token. */
data class LicenseClaims(
    val isRevoked: Boolean = false,
    val issuedAt: Long = 0L,
    val expiresAt: Long = 0L,
    val entriesJson: String? = null,
    val featuresJson: String? = null,
    val reference: String? = null
) {
    companion object {
        // Code (first + second) 0 reads the expiry (seconds): args = (claims).
        @JvmStatic
        fun readExpiry(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            when (first + second) {
                0 -> (args[0] as LicenseClaims).expiresAt
                else -> throw IllegalArgumentException("unknown LicenseClaims code")
            }
    }
}

/** One entry of the claims: a value under a group name. */
data class ClaimEntry(val group: String, val value: String)

/** A licensed feature and how often it may still be used. */
data class Feature(
    val kind: Kind? = null,
    val usedCount: Int = 0,
    val maxCount: Int = 0,
    val name: String? = null
) {
    enum class Kind { CONDITIONAL }
}

/** Builds the licence manager's requests for the application that runs the SDK. */
class TokenFactory {
    fun appId(): String = OzLivenessSDK.getRequireContext().packageName

    fun createRequest(productId: String?, licenseKey: String?, accountId: String): LicenseCheckRequest =
        LicenseCheckRequest(productId, licenseKey, accountId, appId())
}
