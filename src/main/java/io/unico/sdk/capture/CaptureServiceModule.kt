package io.unico.sdk.capture

object CaptureServiceModule {
    /**
     * Returns a module that registers a factory for [CaptureService].
     */
    @JvmStatic
    fun module(): DependencyModule {
        return DependencyModule { registerDefinitions() }
    }

    private fun registerDefinitions() {
        DependencyRegistry.registerFactory(CaptureService::class) { CaptureService() }
    }
}
