package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** Names of tracked events and of their values ([TrackingResultListener]); hidden in this copy. */
enum class TrackingKey {
    DEVICE_EVENT, ROOTED, EMULATOR, DEBUGGER, DEVELOPER_OPTIONS, ADB, HOOKED, VIRTUAL_SPACE, SCREEN_CAPTURE,
    MOCK_LOCATION, SESSION_ID, TIMESTAMP, STATUS_EVENT, LOCATION_EVENT, PROVIDER, ACCURACY, LATITUDE, LONGITUDE;

    fun keyName(): String = throw HiddenNames.hidden()
}
