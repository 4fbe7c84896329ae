package io.unico.sdk.capture

/** The helper [VersionedHelperFactory] picks for the running API level. */
interface VersionedHelper
