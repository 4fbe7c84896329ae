package io.unico.internal

/** Body of ActivationApi.updateMeterAttributes (POST /v3/activations/meter-attributes/{id}). */
class MeterAttributesRequest
