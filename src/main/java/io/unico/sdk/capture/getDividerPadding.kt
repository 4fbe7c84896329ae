package io.unico.sdk.capture

/** What [DividerPaddingSupplier] hands out ([getUniqueDrawingId]); no file calls a member of it. */
internal interface getDividerPadding
