package io.unico.sdk.capture

/** What [getFilters.iAcessoBioSelfie] gives. */
interface getRotationX
