package io.unico.sdk.capture

/** The [Injectable] registered in the dependency container (see InjectedServiceProvider). */
interface InjectedService : Injectable
