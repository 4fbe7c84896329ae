package io.unico.sdk.capture

/** Gives the database's name. */
interface DatabaseNameSource {
    fun databaseName(): String
}
