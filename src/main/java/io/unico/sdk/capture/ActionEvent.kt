package io.unico.sdk.capture

/** Named only as a type, by [ActionEventFilter]; they use no members of it. */
class ActionEvent
