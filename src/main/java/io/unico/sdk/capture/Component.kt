package io.unico.sdk.capture

/** Named only as a type, by [StringDecoder] (the component it yields); it uses no members of it. */
interface Component
