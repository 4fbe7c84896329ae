package io.unico.sdk.capture

/** The registered [SdkService] (see SdkTaskProvider). */
class SdkServiceImpl : SdkService
