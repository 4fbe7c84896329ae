package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** Fields of a stored capture result ([CaptureResultMapper]); their keys are hidden in this copy. */
enum class ResultField {
    THRESHOLDS, MIRROR, DOCUMENT_INFO, MIN_3D, FEATURE, ECHOED_FIELD, PROCESS_ID, EXTRA_FIELD, DOCUMENTS,
    DETAILS, FEATURE_COORDINATES, ENTITY, TRAILING_FIELD, WARNINGS, DOCUMENT_TYPES, FACE_COORDINATES,
    EXTRA_COORDINATES, FACE_FIELD;

    fun key(): String = throw HiddenNames.hidden()
}
