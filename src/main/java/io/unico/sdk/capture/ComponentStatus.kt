package io.unico.sdk.capture

/** Whether a looked-for component was found. */
enum class ComponentStatus { FOUND, NOT_FOUND }
