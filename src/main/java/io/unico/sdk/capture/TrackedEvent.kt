package io.unico.sdk.capture

/** An event as [DefaultEventTracker] hands it to its [EventMapper]: its category, origin and values. */
class TrackedEvent(
    val category: Category,
    val origin: Origin,
    val values: Map<Any, Any>
) {
    /** The kind of a tracked event. */
    enum class Category { DEFAULT }

    /** Where a tracked event comes from. */
    enum class Origin { DEFAULT }
}
