package io.unico.sdk.capture

/** The host app's information for the SDK; registered in the service locator by UnicoCheckLoader. */
class AppInfoProvider
