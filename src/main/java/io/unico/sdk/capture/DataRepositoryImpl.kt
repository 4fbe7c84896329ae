package io.unico.sdk.capture

import com.google.gson.Gson

/** The [DataRepository] over the registered [DataSource], with the [Gson] that reads its data. */
class DataRepositoryImpl(val dataSource: DataSource<*>, val gson: Gson) : DataRepository {
    companion object
}
