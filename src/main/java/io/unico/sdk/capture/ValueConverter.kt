package io.unico.sdk.capture

// Converts one value into another form; MapJsonSerializer turns maps into JSON-like text.
interface ValueConverter {
    fun convert(obj: Any?): Any?
}
