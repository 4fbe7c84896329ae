package io.unico.sdk.capture

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.MACSigner

abstract class JwtEncoder {
    companion object {
        // Signs the payload as a compact token with the given secret; returns null when this fails.
        @JvmStatic
        protected fun encode(secret: String, payload: Map<String, Any>): String? = try {
            val jwsObject = JWSObject(JWSHeader(JWSAlgorithm.HS256), Payload(payload))
            jwsObject.sign(MACSigner(secret))
            jwsObject.serialize()
        } catch (e: Exception) {
            null
        }
    }
}
