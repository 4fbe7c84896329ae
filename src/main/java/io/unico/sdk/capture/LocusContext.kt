package io.unico.sdk.capture

/** The capture's locus context, built by [CaptureModule.provideLocusContext]; callers use no members of it. */
class LocusContext
