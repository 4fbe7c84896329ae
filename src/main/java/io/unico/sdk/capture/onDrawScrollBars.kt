package io.unico.sdk.capture

/** The type (shrunk name) under which [CaptureModuleDefinitions]'s module registers [DrawableStateSupplier]'s [getDrawable]; no file calls a member of it. */
internal interface onDrawScrollBars
