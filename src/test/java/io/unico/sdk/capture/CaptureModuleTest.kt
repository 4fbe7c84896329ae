package io.unico.sdk.capture

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** CaptureModule's modules register their providers, so that their types resolve once loaded. */
@RunWith(RobolectricTestRunner::class)
class CaptureModuleTest {

    @Test
    fun loadedModulesResolveTheirProviders() {
        ServiceLocator.loadModules(listOf(CaptureModule.createModule("token"), CaptureModule.module()))

        assertNotNull(ServiceLocator.resolve(StandaloneComponent::class))
        assertNotNull(ServiceLocator.resolve(IntentListener::class))
        assertNotNull(ServiceLocator.resolve(CaptureConfig::class))
    }

    @Test
    fun restoredRegistrationsResolveWhatTheyRegister() {
        val useCase = object : CaptureUseCase {
            override suspend fun load(photoBestFaceText: String): Outcome<CaptureResponse?> =
                throw UnsupportedOperationException()
        }
        ServiceLocator.loadModules(listOf(CaptureModule.createModule("token"), CaptureModule.module()))
        ServiceLocator.register(CaptureService::class) { CaptureService() }
        ServiceLocator.register(CaptureUseCase::class) { useCase }

        assertTrue(ServiceLocator.resolve(CaptureDelegate::class) is ServiceCaptureDelegate)
        assertTrue(ServiceLocator.resolve(CaptureHandler::class) is DefaultCaptureHandler)
        // module() registers the interactor over the use case (UseCaseInteractorProvider)
        assertSame(useCase, (ServiceLocator.resolve(CaptureInteractor::class) as CaptureInteractorImpl).useCase)

        // inject() registers the interactor over the repository (CaptureInteractorProvider)
        CaptureModule().inject()
        val repository = CaptureRepositoryImpl(RemoteCaptureDataSourceStub)
        ServiceLocator.register(CaptureRepository::class) { repository }
        assertSame(repository, (ServiceLocator.resolve(CaptureInteractor::class) as CaptureInteractorImpl).repository)
        // and the controller over that interactor (CaptureControllerProvider)
        val controller = ServiceLocator.resolve(CaptureController::class) as CapturePresenter
        assertSame(repository, (controller.interactor as CaptureInteractorImpl).repository)

        // and the data source (CaptureDataSourceProvider), built over the registered request parts, which are missing here
        try {
            ServiceLocator.resolve(CaptureDataSource::class)
            fail("a data source was built without its request parts")
        } catch (e: CaptureException) {
            // the registry hands the missing part's name on
            assertTrue(e.message!!.isNotEmpty())
        }
    }

    private object RemoteCaptureDataSourceStub : CaptureDataSource {
        override suspend fun create(identifier: String, primaryValue: String, secondaryValue: String) =
            throw UnsupportedOperationException()

        override suspend fun load(request: String?): Outcome<CaptureResponse?> = throw UnsupportedOperationException()
    }
}
