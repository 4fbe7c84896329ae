package io.unico.sdk.capture

/** Named only as a type, by [FormService]; they use no members of it. */
class SubmitResult
