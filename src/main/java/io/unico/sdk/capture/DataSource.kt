package io.unico.sdk.capture

/** A data source, looked up by class in the registry and handed to [DataRepositoryImpl]. */
interface DataSource
