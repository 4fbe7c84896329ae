package io.unico.sdk.capture

/** The [PivotSource] [PivotFactory] builds. */
class DefaultPivotSource : PivotSource
