package io.unico.sdk.capture

/** The loaded result that [LoadedResultMapper] turns into a [DorothyActivity]. */
class LoadedResult(val value: String) : LoadResult<DorothyActivity>()
