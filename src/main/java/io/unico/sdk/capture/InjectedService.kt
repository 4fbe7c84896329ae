package io.unico.sdk.capture

/** The [Injectable] registered in the dependency container (see LoadSdkInjectionsLambda4). */
interface InjectedService : Injectable
