package io.unico.sdk.capture

/** An event with a name. */
abstract class BaseEvent(private val name: String) {
    open fun eventName(): String = name
}
