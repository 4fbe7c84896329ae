package io.unico.sdk.capture

import android.content.Context

/** The [LivenessType] a [CaptureFlowFactory] starts with, for its context. */
class DefaultLivenessType(val context: Context) : LivenessType
