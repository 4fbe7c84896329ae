package io.unico.sdk.capture

/** Gives one entry (name and value) of the map an [EntryMapBuilder] builds. */
interface EntryProvider {
    fun entry(): Pair<String, String>
}
