package io.unico.sdk.capture

/** Named only as a type, by [MapProvider]; they use no members of it. */
interface DataProvider<T>
