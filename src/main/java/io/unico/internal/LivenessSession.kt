package io.unico.internal

/** A liveness session; the screen keeps a [Handle] to one. No caller uses a member of either. */
interface LivenessSession {
    interface Handle
}
