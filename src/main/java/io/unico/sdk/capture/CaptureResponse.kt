/*
 * Gson-mapped capture reply whose JSON keys bind to nullable properties by @SerializedName, so
 * missing keys stay null.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName

/**
 * endPointValidate and extraBody are typed Any?, so Gson fills them with whatever JSON shape
 * arrives, and readers must check the type.
 */
data class CaptureResponse(

    @SerializedName("body")
    val body: Body? = null,

    @SerializedName("dateTime")
    var dateTime: String? = null,

    @SerializedName("endPointValidate")
    var endPointValidate: Any? = null,

    @SerializedName("extraBody")
    var extraBody: Any? = null,

    @SerializedName("success")
    var success: Boolean? = null
) {
    /** Whether the server reported the capture as a success ([CaptureSubmitter]). */
    fun isValid(): Boolean = success == true

    data class Body(@SerializedName("image") var image: String? = null,
                    @SerializedName("live") val live: Boolean? = null,
                    @SerializedName("metadata") val metadata: Metadata? = null,
                    @SerializedName("notes") var notes: String? = null) {
        /**
         * Read as body?.metadata?.scanResultBlob, since any level may be null.
         */
        data class Metadata(@SerializedName("scanResultBlob") val scanResultBlob: String? = null)
    }
}
