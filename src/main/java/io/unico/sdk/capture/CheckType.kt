package io.unico.sdk.capture

/** Which of the three device checks [DeviceCheck] runs. */
enum class CheckType { PRIMARY, SECONDARY, TERTIARY }
