package io.unico.sdk.capture

/** The liveness kind [CaptureFlowFactory] builds its session for; no file calls a member of it. */
interface LivenessType
