package io.unico.liveness.sdk.analysis.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One analysis' result inside a [RequestResult], parcelled in line with it. No caller in this copy
 * reads a field of it, so it carries none and parcels nothing.
 */
class AnalysisResult : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<AnalysisResult> {
        override fun createFromParcel(parcelIn: Parcel): AnalysisResult = AnalysisResult()

        override fun newArray(size: Int): Array<AnalysisResult?> = arrayOfNulls(size)
    }
}
