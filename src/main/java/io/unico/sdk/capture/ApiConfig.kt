package io.unico.sdk.capture

/** The API settings [CaptureFlowFactory] looks up in the [ServiceLocator]; no file calls a member of it. */
interface ApiConfig
