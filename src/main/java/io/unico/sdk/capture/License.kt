package io.unico.sdk.capture

/** The licence a [LicenseResponse] carries. */
class License
