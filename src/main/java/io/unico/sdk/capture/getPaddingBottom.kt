package io.unico.sdk.capture

/** The [stopManagingCursor] over the registered [UnicoCheckLoaderloadSdkInjections110] (shrunk names). */
class getPaddingBottom(val injections: UnicoCheckLoaderloadSdkInjections110) : stopManagingCursor
