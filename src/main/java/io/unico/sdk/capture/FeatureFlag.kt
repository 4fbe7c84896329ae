package io.unico.sdk.capture

/** The features that [FeatureFlags] switches. */
enum class FeatureFlag {
    EVENT_TRACKING,
    STORE_TOKEN,
}
