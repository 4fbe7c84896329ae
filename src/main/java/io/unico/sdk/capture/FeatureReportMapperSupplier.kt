/*
 * Provider that hands out the single FeatureReportMapper object on every call.
 */
package io.unico.sdk.capture

internal object FeatureReportMapperSupplier : () -> FeatureReportMapper {

    override fun invoke(): FeatureReportMapper {

        return FeatureReportMapper
    }
}
