package io.unico.sdk.capture

/** The [SelfieSession] over the registered [SessionDataSource] and [SessionSettings]. */
class DefaultSelfieSession(val dataSource: SessionDataSource, val settings: SessionSettings) : SelfieSession
