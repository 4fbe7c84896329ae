package io.unico.sdk.capture

/** A dependency (shrunk name) that CaptureModuleDefinitions's module (its provider [setWebChromeClient5]) and [getDrawable] takes; no file calls a member of it. */
internal interface supportFinishAfterTransition
