package io.unico.sdk.capture

/** A loaded result; [LoadedResult] is the kind [MappingDorothyActivityLoader] maps. */
open class LoadResult<out T>
