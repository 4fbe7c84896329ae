package io.unico.sdk.capture

/** Dispatches the SDK's background work; registered in the service locator by UnicoCheckLoader. */
class WorkDispatcher
