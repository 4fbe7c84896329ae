package io.unico.sdk.capture

/** The focus setting that [CaptureItemSettings] holds and hands out by `focus()`. */
interface FocusSetting
