package io.unico.sdk.capture

/** The SDK's injections as the inside of the SDK sees them (InjectionsProvider hands them out). */
interface InjectionsInternal
