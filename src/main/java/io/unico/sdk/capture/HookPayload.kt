package io.unico.sdk.capture

/** What a [Hook] is given with an event. */
interface HookPayload
