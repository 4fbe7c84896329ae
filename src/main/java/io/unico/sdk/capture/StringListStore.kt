/*
 * Contract for storing a list of strings and reading it back.
 */
package io.unico.sdk.capture

internal interface StringListStore {

    fun setValues(description: List<String>)

    fun getValues(): List<String>
}
