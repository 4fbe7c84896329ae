package io.unico.sdk.capture

import serialization.DataKey

internal data class
CaptureConfig(
    @field:DataKey("facetecData") val facetecData: FacetecData?,
    @field:DataKey("dorothyData") val dorothyData: DorothyData?,
    @field:DataKey("uiText") val uiText: UiText?
)
