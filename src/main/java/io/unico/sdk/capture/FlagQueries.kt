package io.unico.sdk.capture

/** Reads a [FlagRepository] with its default arguments ([FetchFlagUseCase]). */
object FlagQueries {
    object Defaults {
        @JvmStatic
        fun fetchFlag(repository: FlagRepository, value: Any?, mask: Int, marker: Any?): Any? = repository.getFlag()
    }
}
