package io.unico.sdk.capture

/** The settings of a storage; named only as a type by [StorageRepository], which uses no members of it. */
interface StorageSettings
