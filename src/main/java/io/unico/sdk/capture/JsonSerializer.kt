package io.unico.sdk.capture

/** The SDK's JSON serializer; registered in the service locator by UnicoCheckLoader. */
class JsonSerializer
