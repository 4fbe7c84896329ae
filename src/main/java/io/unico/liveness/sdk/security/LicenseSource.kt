package io.unico.liveness.sdk.security

/**
 * Licensing input source sealed hierarchy.
 */
sealed class LicenseSource {

    /** Order in which sources are tried: asset ids first, then file paths. */
    internal val ordinal: Int get() = if (this is LicenseAssetId) 0 else 1

    /**
     * Use a license identified by an asset id.
     */
    data class LicenseAssetId(val id: Int) : LicenseSource()

    /**
     * Use a file path where the license file will be found.
     */
    data class LicenseFilePath(val path: String) : LicenseSource()
}
