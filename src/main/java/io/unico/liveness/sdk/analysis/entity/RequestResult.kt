/*
 * Carries a folder id, a resolution and a list of analysis results, and can be written to and
 * rebuilt from an Android Parcel.
 */
package io.unico.liveness.sdk.analysis.entity

import android.os.Parcel
import android.os.Parcelable

data class RequestResult(
    val folderId: String?,
    val resolution: Resolution,
    val analysisResults: List<AnalysisResult>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<io.unico.liveness.sdk.analysis.entity.RequestResult> {
        /**
         * Reads in the exact order writeToParcel writes: id, resolution name, result count, then
         * each result, so both sides must change together.
         */
        override fun createFromParcel(parcelIn: Parcel): io.unico.liveness.sdk.analysis.entity.RequestResult {
            return io.unico.liveness.sdk.analysis.entity.RequestResult(
                parcelIn.readString(),
                Resolution.valueOf(parcelIn.readString()!!),
                MutableList(parcelIn.readInt()) { AnalysisResult.CREATOR.createFromParcel(parcelIn) }
            )
        }

        override fun newArray(size: Int): Array<io.unico.liveness.sdk.analysis.entity.RequestResult?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(folderId)
        parcel.writeString(resolution.name)
        parcel.writeInt(analysisResults.size)
        analysisResults.forEach { it.writeToParcel(parcel, flags) }
    }
}
