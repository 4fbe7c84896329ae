package io.unico.sdk.capture

/** Named only as a type, by [Evaluator]; they use no members of it. */
class EvalContext
