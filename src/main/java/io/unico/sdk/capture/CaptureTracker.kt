package io.unico.sdk.capture

/** The capture's tracker, as the SDK's injections provide it (see CaptureTrackerProvider). */
class CaptureTracker
