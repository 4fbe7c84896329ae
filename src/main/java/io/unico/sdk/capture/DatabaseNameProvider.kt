/*
 * Supplies a name by delegating every call to the wrapped DatabaseNameSource.
 */
package io.unico.sdk.capture

class DatabaseNameProvider(private val source: DatabaseNameSource) : NameProvider {
    override fun name(): String =
        source.databaseName()
}
