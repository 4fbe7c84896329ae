package io.unico.sdk.capture

/** What [SessionStarter] hands out; callers use no members of it. */
interface SessionComponent
