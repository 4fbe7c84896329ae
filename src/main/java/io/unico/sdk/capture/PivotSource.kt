package io.unico.sdk.capture

/** Named only as a type, built by [PivotFactory]; callers use no members of it. */
interface PivotSource
