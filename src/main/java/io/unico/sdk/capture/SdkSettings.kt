package io.unico.sdk.capture

/** The SDK's settings as [RemoteSettingsLoader] maps them from the server's answer. */
data class SdkSettings(
    val id: String,
    val label: String,
    val enabled: Boolean,
    val mandatory: Boolean,
    val visible: Boolean,
    val entries: List<Entry>
) {
    /** One option of the settings: a key and its value. */
    data class Entry(val key: String?, val value: String?)
}
