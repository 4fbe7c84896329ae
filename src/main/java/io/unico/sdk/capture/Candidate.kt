package io.unico.sdk.capture

/** Named only as a type, by [AcceptanceCheck]; they use no members of it. */
class Candidate
