package io.unico.sdk.capture

/** Features a [FeatureToggle] switches. */
enum class FeatureKey { TRIGGER, SOURCE_DECORATION, ALTERNATIVE_REQUEST }
