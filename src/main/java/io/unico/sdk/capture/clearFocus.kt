package io.unico.sdk.capture

/** A dependency (shrunk name) that [getUniqueDrawingId] (registered by [setWebChromeClient17]) takes; no file calls a member of it. */
internal interface clearFocus
