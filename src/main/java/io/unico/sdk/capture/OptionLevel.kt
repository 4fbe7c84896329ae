package io.unico.sdk.capture

/** The option level that [CaptureItemSettings] holds and hands out by `level()`. */
interface OptionLevel
