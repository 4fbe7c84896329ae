package io.unico.sdk.capture

/** The dependency module [DetectionClient] loads; it registers nothing of its own here. */
class DetectorModule : DependencyModule {
    override fun inject() {}
}
