package io.unico.sdk.capture

/** A source of T; named as a type by [StatusSource] and looked up by class in the registry. */
interface DataSource<T>
