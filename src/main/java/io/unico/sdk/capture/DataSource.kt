package io.unico.sdk.capture

/** A data source of [T] values, looked up by class in the registry and handed to [DataRepositoryImpl]. */
interface DataSource<T>
