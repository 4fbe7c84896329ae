package io.unico.sdk.capture

/** What [getFilters.iAcessoBioSelfie] is given. */
interface hasOverlappingRendering
