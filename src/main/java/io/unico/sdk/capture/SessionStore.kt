package io.unico.sdk.capture

import kotlin.coroutines.Continuation

/** The capture session's store; registered as a singleton by UnicoCheckLoader. */
class SessionStore {
    /** The host key that [HostSetupTask] stored after authenticating with it. */
    var hostKey: String? = null
        private set

    /** Keeps [key] ([HostSetupTask]); a suspend call in the form the task makes it, here never suspending. */
    fun saveHostKey(key: String, continuation: Continuation<in Unit>): Any? {
        hostKey = key
        return Unit
    }

    /** Whether [flag] is switched on, as the registered [FeatureFlags] tells. */
    fun isEnabled(flag: FeatureFlag): Boolean = FeatureFlags.isFeatureEnabled(flag)
}
