package io.unico.sdk.capture

/** Named only as a type, by [FocusTargetListener], [Wrapper]; they use no members of it. */
class FocusTarget
