package io.unico.sdk.capture

/** Checks the capture's runtime permissions; registered in the service locator. */
class PermissionChecker
