package io.unico.sdk.capture

/** What [CaptureSetting] is taken as; its callers use no members of it. */
interface SettingEntry
