package io.unico.liveness.sdk.security

/**
 * Licensing input source sealed hierarchy.
 */
sealed class LicenseSource {

    /**
     * Use a license identified by an asset id.
     */
    data class LicenseAssetId(val id: Int) : LicenseSource()

    /**
     * Use a file path where the license file will be found.
     */
    data class LicenseFilePath(val path: String) : LicenseSource()
}
