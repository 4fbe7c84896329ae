package io.unico.sdk.capture

/** A dependency (shrunk name) that [setSaveFromParentEnabled]'s module registers ([setSaveFromParentEnabled19]); no file calls a member of it. */
internal interface setLogo
