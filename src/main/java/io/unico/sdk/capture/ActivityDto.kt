package io.unico.sdk.capture

/** The activity as the service sends it: its name, null when absent. */
class ActivityDto(val name: String?)
