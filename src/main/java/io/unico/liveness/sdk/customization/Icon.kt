package io.unico.liveness.sdk.customization

/** The icon shown with a liveness hint (LivenessContract.LivenessView.updateHint); callers only pass it on. */
class Icon
