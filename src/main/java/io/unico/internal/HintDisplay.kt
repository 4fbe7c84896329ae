package io.unico.internal

/** Shows the screen's hints; the screen keeps a [Cancellation] of one. No caller uses a member of either. */
interface HintDisplay {
    interface Cancellation
}
