/*
 * Registers the capture feature's dependencies with ServiceLocator, but only when asked:
 * createInjector returns a DependencyInjector whose lambda calls registerDependencies with the
 * captured context and userId. Until that injector runs, none of these types is registered by this
 * code. Seventeen types get a lambda that constructs the instance. Three get provider objects
 * instead, and one of those, DatabaseListProvider, carries userId into the session it builds.
 */
package io.unico.sdk.capture

import android.content.Context

object CaptureInjections {

    // Registers a factory for every capture dependency in the service locator.
    private fun registerDependencies(userId: String, context: Context) {
        ServiceLocator.register(CameraProvider::class) { CameraProvider() }
        ServiceLocator.register(FrameProcessor::class) { FrameProcessor() }
        ServiceLocator.register(CheckApi::class) { CheckApi() }
        ServiceLocator.register(ImageCompressor::class) { ImageCompressor() }
        ServiceLocator.register(AutoFitTextureView::class, TextureViewProvider)
        ServiceLocator.register(LivenessValidator::class) { LivenessValidator() }
        ServiceLocator.register(FaceDetector::class) { FaceDetector() }
        ServiceLocator.register(ImageCropper::class) { ImageCropper() }
        ServiceLocator.register(PreviewRenderer::class) { PreviewRenderer() }
        ServiceLocator.register(SdkConfiguration::class) { SdkConfiguration() }
        ServiceLocator.register(EncryptionProvider::class) { EncryptionProvider() }
        ServiceLocator.register(OverlayDrawer::class) { OverlayDrawer() }
        // CaptureSession is the only entry tied to userId. Its provider resolves CheckApi,
        // FeatureReportMapper, AlertMessage and Logger from the locator when invoked, so those
        // must be registered by the time a session is requested.
        ServiceLocator.register(CaptureSession::class, DatabaseListProvider(userId))
        ServiceLocator.register(SdkEnvironment::class) { SdkEnvironment() }
        ServiceLocator.register(FeatureReportMapper::class, FeatureReportMapperSupplier)
        ServiceLocator.register(AlertMessage::class) { AlertMessage() }
        ServiceLocator.register(PermissionChecker::class) { PermissionChecker() }
        // These two factories are the only ones that capture the Context passed to createInjector.
        ServiceLocator.register(DeviceInfoProvider::class) { DeviceInfoProvider(context) }
        ServiceLocator.register(PreferencesStore::class) { PreferencesStore(context) }
        ServiceLocator.register(ThemeProvider::class) { ThemeProvider() }
    }

    /** Returns an injector that registers the capture dependencies when it runs.
     */
    @JvmStatic
    fun createInjector(context: Context, userId: String): DependencyInjector {
        return DependencyInjector { this.registerDependencies(userId, context) }
    }
}
