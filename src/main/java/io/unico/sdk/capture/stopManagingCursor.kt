package io.unico.sdk.capture

/** What [SdkInjectionsSupplier] hands out (a shrunk name); callers use no members of it. */
interface stopManagingCursor
