package io.unico.sdk.capture

/** Named only as a supertype by [TextFilterAware], which adds no members. */
interface FilterListener
