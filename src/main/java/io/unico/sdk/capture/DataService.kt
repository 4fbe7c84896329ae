package io.unico.sdk.capture

/** What [BindingServiceFactory] builds over the registered [DataRepository]. */
class DataService(val repository: DataRepository)
