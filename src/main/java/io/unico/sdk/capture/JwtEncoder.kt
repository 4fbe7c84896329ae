package io.unico.sdk.capture

import com.nimbusds.jose.i
import com.nimbusds.jose.j_2
import com.nimbusds.jose.k_2
import com.nimbusds.jose.q_2
import m9.a_2

abstract class JwtEncoder {
    companion object {
        // Signs the payload as a compact token with the given secret; returns null when this fails.
        @JvmStatic
        protected fun encode(secret: String, payload: Map<String, Any>): String? = try {
            val jwsObject = k_2(j_2(i.d), q_2(payload))
            jwsObject.l(a_2(secret))
            jwsObject.j()
        } catch (e: Exception) {
            null
        }
    }
}
