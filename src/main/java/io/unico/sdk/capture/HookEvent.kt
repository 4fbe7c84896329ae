package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** Events [HookDispatcher] tells hooks of; their names are hidden in this copy. */
enum class HookEvent {
    RESULT;

    val eventName: String
        get() = throw HiddenNames.hidden()
}
