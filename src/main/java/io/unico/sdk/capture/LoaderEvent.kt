package io.unico.sdk.capture

/** The event of a loader becoming ready, sent to listeners with the loader. */
class LoaderEvent private constructor() {
    object Factory {
        fun create(): LoaderEvent = LoaderEvent()
    }
}
