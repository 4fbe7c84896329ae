package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** Keys of values kept in the stores; their names are hidden in this copy. */
enum class StoreKey {
    DOCUMENT_TYPES;

    fun keyName(): String = throw HiddenNames.hidden()
}
