package io.unico.sdk.capture

/** What [CaptureStateProvider] hands out: the registered [SelectHandle]. */
interface HandleCapture
