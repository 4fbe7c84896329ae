package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName

internal data class
CaptureConfig(
    @field:SerializedName("facetecData") val facetecData: FacetecData?,
    @field:SerializedName("dorothyData") val dorothyData: DorothyData?,
    @field:SerializedName("uiText") val uiText: UiText?
)
