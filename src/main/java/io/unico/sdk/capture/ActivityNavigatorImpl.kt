package io.unico.sdk.capture

/** The [ActivityNavigator] over an [IntentLauncher]. */
class ActivityNavigatorImpl(private val launcher: IntentLauncher) : ActivityNavigator
