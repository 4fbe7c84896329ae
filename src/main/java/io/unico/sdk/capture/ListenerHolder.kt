/*
 * Keeps a CaptureListener in a private read-only field set at construction.
 */
package io.unico.sdk.capture

class ListenerHolder(private val listener: CaptureListener)
