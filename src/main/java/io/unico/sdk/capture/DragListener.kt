package io.unico.sdk.capture

/** Registered by [CaptureModule] through [DragListenerFactory], which hands out [Default]. */
interface DragListener {
    class Default : DragListener
}
