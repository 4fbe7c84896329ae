package io.unico.sdk.capture

/** Takes the user to the capture screens; the core takes it at construction. */
interface ActivityNavigator
