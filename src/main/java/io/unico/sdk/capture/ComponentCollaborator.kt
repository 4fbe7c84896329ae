package io.unico.sdk.capture

/** The collaborator a [DefaultCaptureComponent] is built with (CaptureComponentModule). */
open class ComponentCollaborator
