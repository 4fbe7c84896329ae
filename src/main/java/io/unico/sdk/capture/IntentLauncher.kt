package io.unico.sdk.capture

/** Launches an [ActivityIntent]. */
class IntentLauncher(private val activityIntent: ActivityIntent)
