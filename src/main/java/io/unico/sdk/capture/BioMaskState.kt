package io.unico.sdk.capture

/** State of the face mask drawn over the camera preview. */
interface BioMaskState
