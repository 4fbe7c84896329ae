package io.unico.sdk.capture

/** Maps a [LoadedResult] to the [DorothyActivity] it names. */
object LoadedResultMapper {
    @JvmStatic
    fun toDorothyActivity(result: LoadedResult): DorothyActivity = DorothyActivity(result.value)
}
