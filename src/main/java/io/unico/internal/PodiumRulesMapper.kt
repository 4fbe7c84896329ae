package io.unico.internal

import io.unico.liveness.sdk.customization.ABFlags
import java.util.Base64

/** Podium rules decoded from the AB flags: their version and the rule bytes carried in base 64. */
internal class PodiumRules(val version: String, val data: ByteArray)

internal object PodiumRulesMapper {
    @JvmStatic
    fun map(rules: ABFlags.PodiumRules): PodiumRules =
        PodiumRules(rules.version, Base64.getDecoder().decode(rules.base64))
}
