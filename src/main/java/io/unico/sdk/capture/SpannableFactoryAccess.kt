package io.unico.sdk.capture

/** What [SpannableFactoryProvider] hands out; callers use no members of it. */
interface SpannableFactoryAccess
