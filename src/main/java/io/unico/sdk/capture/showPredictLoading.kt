package io.unico.sdk.capture

/** A dependency (shrunk name) that [setSaveFromParentEnabled]'s module registers ([setSaveFromParentEnabled14]); no file calls a member of it. */
internal interface showPredictLoading
