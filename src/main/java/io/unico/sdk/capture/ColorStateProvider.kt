/*
 * Maps an integer category to a CaptureFeedback: known categories get fixed codes, -1 returns the
 * source's current feedback, and anything else yields code 70.
 */
package io.unico.sdk.capture

class ColorStateProvider(private val source: FeedbackSource) {
    fun stateFor(category: Int): CaptureFeedback = when (category) {
        3 ->
            createState(37)
        4 ->
            createState(73)
        5 ->
            createState(74)
        6 ->
            createState(71)
        7 ->
            createState(40)
        // Categories 8, 9 and 10 share code 72.
        8,
        9,
        10 ->
            createState(72)
        12 ->
            createState(75)
        13 ->
            createState(41)
        -1 ->
            source.current()
        else ->
            createState(70)
    }

    private fun createState(state: Int) = CaptureFeedback.Code(state)
}
