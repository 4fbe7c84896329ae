package io.unico.sdk.capture

/** What [SaveStateFiltersProvider] builds over the registered [CaptureState]. */
interface CaptureFilters
