package io.unico.sdk.capture;

/** Steps of a capture session that SessionTracker records. */
public enum SessionEvent {
    ACTIVITY_DESTROYED
}
