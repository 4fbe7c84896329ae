package io.unico.sdk.capture

/** Level of a tracked event. */
enum class EventLevel { INFO }
