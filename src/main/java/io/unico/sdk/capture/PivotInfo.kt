package io.unico.sdk.capture

/** Named only as a type, by [TitledElement]; they use no members of it. */
class PivotInfo
