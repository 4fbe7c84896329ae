package io.unico.sdk.capture

/** A name the SDK's files use for the one registry, [SecurityServicesProvider]. */
typealias VkDeviceBuilder = SecurityServicesProvider
