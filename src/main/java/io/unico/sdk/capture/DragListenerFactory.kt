/*
 * Creates a new DragListener.Default on each invocation and rethrows any failure unchanged.
 */
package io.unico.sdk.capture

internal object DragListenerFactory : () -> DragListener {
    private val listener: DragListener
        get() = DragListener.Default()

    override fun invoke(): DragListener {
        return try {
            this.listener
        } catch (cause: Throwable) {
            throw cause
        }
    }
}
