package io.unico.sdk.capture

/** What [BackgroundServiceFactory] builds and [BindingServiceFactory] looks up; callers use no members of it. */
interface DataRepository
