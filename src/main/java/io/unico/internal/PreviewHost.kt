package io.unico.internal

/** Where a liveness screen shows the camera preview; handed to LivenessContract.LivenessController.attach. */
interface PreviewHost
