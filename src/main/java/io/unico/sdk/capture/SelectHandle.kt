package io.unico.sdk.capture

/** The [HandleCapture] [SelectHandleFactory] builds from its two parts. */
class SelectHandle(val api: HandleApiCapture, val menu: SelectHandleMenu) : HandleCapture
