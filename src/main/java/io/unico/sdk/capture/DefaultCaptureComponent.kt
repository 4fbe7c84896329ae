package io.unico.sdk.capture

/**
 * The [CaptureComponent] built from registered dependencies: from a [CaptureDependency] (the onboarding's
 * loader) or from a [ComponentDependency] and its [ComponentCollaborator] (CaptureComponentModule).
 */
open class DefaultCaptureComponent private constructor(
    val dependency: CaptureDependency?,
    val componentDependency: ComponentDependency?,
    val collaborator: ComponentCollaborator?,
) : CaptureComponent() {
    constructor(dependency: CaptureDependency) : this(dependency, null, null)

    constructor(componentDependency: ComponentDependency, collaborator: ComponentCollaborator) :
        this(null, componentDependency, collaborator)
}
