package io.unico.sdk.capture

/** What [LayoutProvider] hands out; callers use no members of it. */
interface LayoutComponent
