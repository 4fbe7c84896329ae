package io.unico.sdk.capture

/** The hooks [HookDispatcher] tells of events. */
interface HookRegistry {
    val hooks: List<Hook>
}
