package io.unico.sdk.capture

/** The parent an [ElementSpec] belongs to; callers use no members. */
class ParentInfo
