package io.unico.sdk.capture

/** A dependency (shrunk name) that [getDrawable] (looked up in the [ServiceLocator]; nothing here registers it) takes; no file calls a member of it. */
internal interface setTextSelectHandleRight
