package io.unico.sdk.capture

/** The user service [CaptureModule] registers; [ActionMode], [NestedFling], [Filters] and [DrawChild] are built on it. */
interface UserService
