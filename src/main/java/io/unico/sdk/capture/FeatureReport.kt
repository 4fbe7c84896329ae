package io.unico.sdk.capture

/** Report of a feature's state ([FeatureReportMapper.createReport]): its name and flags. */
data class FeatureReport(val header: Header, val attributes: Attributes) {
    data class Header(val name: String)

    data class Attributes(
        val locked: Boolean,
        val required: Boolean,
        val visible: Boolean,
        val enabled: Boolean,
        val selected: Boolean?,
        val active: Boolean,
    )
}
