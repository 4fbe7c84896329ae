package io.unico.sdk.capture

/** What an [EventTracker] is asked to do with the events it holds. */
enum class TrackingAction { FLUSH }
