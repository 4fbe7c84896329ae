package io.unico.sdk.capture

/** What [CaptureItemSettings] is; it calls no member of it. */
interface CaptureModel
