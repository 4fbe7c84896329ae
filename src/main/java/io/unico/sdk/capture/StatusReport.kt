package io.unico.sdk.capture

/** The results of the five status checks ([StatusReportMapper]); null where a check gave none. */
data class StatusReport(
    val first: Boolean?,
    val second: Boolean?,
    val third: Boolean?,
    val fourth: Boolean?,
    val fifth: Boolean?,
)
