package io.unico.sdk.capture

/** The response of a [FlowExecutor] run, handed on to [ResponseHandler.handleResult]; callers use no members of it. */
interface ResponseListener
