package io.unico.sdk.capture

/** The [SessionComponent] over the registered [SessionDependency]. */
class SessionComponentImpl(val dependency: SessionDependency) : SessionComponent
