package io.unico.sdk.capture

/** Tells where the liveness licence named [licenseName] is stored. */
interface LicenseConfig {
    fun licenseFilePath(licenseName: String?): String
}
