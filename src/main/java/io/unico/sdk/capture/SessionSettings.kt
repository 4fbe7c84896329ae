package io.unico.sdk.capture

/** The settings of a capture session, found in the registry; named as a type by [SessionRepository] and the selfie session supplier. */
interface SessionSettings
