package io.unico.sdk.capture

class ResultFetcher(private val resultSource: ResultSource) {

    fun fetch(): FetchResult = resultSource.fetch()
}
