package io.unico.sdk.capture

/** Named only as a type, by [DeviceCheck], [ResultProvider]; they use no members of it. */
class CheckResult
