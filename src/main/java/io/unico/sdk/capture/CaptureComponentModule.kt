/*
 * Registers a builder with ServiceLocator for CaptureComponent that creates a
 * DefaultCaptureComponent from a new ComponentDependency and ComponentCollaborator.
 */
package io.unico.sdk.capture

object CaptureComponentModule: InjectionModule {
    override fun inject() {
        ServiceLocator.register(CaptureComponent::class) {
            DefaultCaptureComponent(ComponentDependency(), ComponentCollaborator())
        }
    }
}
