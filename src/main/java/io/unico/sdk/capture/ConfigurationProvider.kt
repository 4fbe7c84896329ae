package io.unico.sdk.capture

/** The configuration [CaptureFlowFactory] looks up in the [ServiceLocator]; no file calls a member of it. */
interface ConfigurationProvider
