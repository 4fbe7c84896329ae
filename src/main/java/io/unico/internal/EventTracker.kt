package io.unico.internal

import java.util.concurrent.LinkedBlockingDeque

/**
 * The SDK's queued event tracker: tracked events wait in [performanceTracker] until
 * ScrollCaptureWorker takes them, one at a time, and uploads them. An immediate event goes ahead
 * of the ones waiting.
 */
internal object EventTracker {
    val performanceTracker: LinkedBlockingDeque<TrackedEvent> = LinkedBlockingDeque()

    fun track(type: TrackedEvent.Type, details: TrackedEvent.Details, immediate: Boolean = false) {
        val event = TrackedEvent(type, details)
        if (immediate) performanceTracker.putFirst(event) else performanceTracker.putLast(event)
    }
}
