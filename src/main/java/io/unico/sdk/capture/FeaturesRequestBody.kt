package io.unico.sdk.capture

/** The body of the capture settings request ([CaptureRepositoryImpl.fetchSettings]): the features' keys. */
class FeaturesRequestBody(val features: List<String>)
