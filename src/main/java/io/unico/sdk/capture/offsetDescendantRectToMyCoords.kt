package io.unico.sdk.capture

/** What [SaveStateSupplier] hands out (a shrunk name); callers use no members of it. */
interface offsetDescendantRectToMyCoords
