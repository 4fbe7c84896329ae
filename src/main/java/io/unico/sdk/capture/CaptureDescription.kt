package io.unico.sdk.capture

/** What [CaptureFormatter] hands its formatters to format; callers use no members of it. */
interface CaptureDescription
