package io.unico.sdk.capture

/** The one registry, [SecurityServicesProvider], under the name [TextureViewProvider] and [ColorFilterProvider] read it by. */
internal val preferences: SecurityServicesProvider
    get() = SecurityServicesProvider
