package io.unico.sdk.capture

/** The features that [FeatureFlags] switches. */
enum class FeatureFlag {
    EVENT_TRACKING,
    CAPTURE_PREPARATION,
    STORE_TOKEN,
}
