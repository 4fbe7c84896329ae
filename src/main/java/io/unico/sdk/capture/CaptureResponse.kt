package io.unico.sdk.capture

import u8.DataKey

data class CaptureResponse(

    @DataKey("body")
    val body: Body? = null,

    @DataKey("dateTime")
    var dateTime: String? = null,

    @DataKey("endPointValidate")
    var endPointValidate: Any? = null,

    @DataKey("extraBody")
    var extraBody: Any? = null,

    @DataKey("success")
    var success: Boolean? = null
) {
    data class Body(@DataKey("image") var image: String? = null,
                    @DataKey("live") val live: Boolean? = null,
                    @DataKey("metadata") val metadata: Metadata? = null,
                    @DataKey("notes") var notes: String? = null) {
        data class Metadata(@DataKey("scanResultBlob") val scanResultBlob: String? = null)
    }
}
