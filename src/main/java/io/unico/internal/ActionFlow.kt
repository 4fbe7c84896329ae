package io.unico.internal

/** The run of liveness actions; the screen keeps its current [Step]. No caller uses a member of either. */
interface ActionFlow {
    interface Step
}
