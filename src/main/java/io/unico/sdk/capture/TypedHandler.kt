package io.unico.sdk.capture

/** A handler from P to R; named only as a supertype by [MoveHandler], which adds no members. */
interface TypedHandler<P, R>
