package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/**
 * Where ConfigRepositoryImpl reads the SDK's remote configuration from: the SDK's API, whose
 * address is among the hidden strings that UnicoCheckLoader decodes for ApiModule. In this copy
 * those are not readable, so both reads throw.
 */
open class ConfigDataSource {
    open suspend fun fetchKey(): String = throw HiddenNames.hidden()

    open suspend fun fetchConfig(): RemoteConfig = throw HiddenNames.hidden()
}
