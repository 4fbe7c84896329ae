package io.unico.sdk.capture

/**
 * The features whose keys the capture settings request sends ([CaptureRepositoryImpl.fetchSettings]).
 * Nothing in this copy names one, so the request sends none.
 */
enum class CaptureFeature(private val key: String) {
    ;

    fun key(): String = key
}
