package io.unico.sdk.capture

/** One collected result; [ResultData] turns each into a map. */
interface ResultItem {
    fun toMap(): Map<String, Any?>
}
