package io.unico.sdk.capture

/** The image storage [CaptureFlowFactory] looks up in the [ServiceLocator]; no file calls a member of it. */
interface ImageStorage
