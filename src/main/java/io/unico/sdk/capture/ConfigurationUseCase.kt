package io.unico.sdk.capture

/** The session's configuration use case, over a [ConfigurationProvider]. */
class ConfigurationUseCase(val provider: ConfigurationProvider)
