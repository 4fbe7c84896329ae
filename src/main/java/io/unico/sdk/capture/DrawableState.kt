package io.unico.sdk.capture

/** The state of a drawable ([DrawableStateSource]); the registry's [InstrumentationComponent] (CaptureRegistry). */
interface DrawableState : InstrumentationComponent
