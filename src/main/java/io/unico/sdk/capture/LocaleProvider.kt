package io.unico.sdk.capture

/** The capture's language, resolved from the service locator by UnicoCheckLoader. */
interface LocaleProvider
