package io.unico.sdk.capture

/** Named only as a type, by [BooleanTransformer]; they use no members of it. */
class TransformInput
