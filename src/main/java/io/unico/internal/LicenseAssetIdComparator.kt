/*
 * Sorts other items before LicenseAssetId ones, since false compares below true.
 */
package io.unico.internal

import io.unico.liveness.sdk.security.LicenseSource

class LicenseAssetIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues(
        o1 is LicenseSource.LicenseAssetId,
        o2 is LicenseSource.LicenseAssetId
    )
}
