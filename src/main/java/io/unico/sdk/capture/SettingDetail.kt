package io.unico.sdk.capture

/** The detail a [CaptureSetting] carries; named only as a type, no members are used. */
interface SettingDetail
