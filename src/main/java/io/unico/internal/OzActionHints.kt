package io.unico.internal

import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.core.model.OzMediaTag

/** The hint shown while the user performs the action; Blank shows none. */
internal val OzAction.hint: DetectionEvent.Hint?
    get() = when (this) {
        OzAction.Smile -> DetectionEvent.Hint("Smile")
        OzAction.EyeBlink -> DetectionEvent.Hint("Blink your eyes")
        OzAction.HeadUp -> DetectionEvent.Hint("Tilt your head up")
        OzAction.HeadDown -> DetectionEvent.Hint("Tilt your head down")
        OzAction.HeadLeft -> DetectionEvent.Hint("Turn your head left")
        OzAction.HeadRight -> DetectionEvent.Hint("Turn your head right")
        OzAction.Scan -> DetectionEvent.Hint("Hold still")
        OzAction.OneShot -> DetectionEvent.Hint("Look at the camera")
        OzAction.Blank -> null
    }

/** The tag of the media an action records: the one-shot photo, or Blank for the others. */
internal val OzAction.ozMediaTag: OzMediaTag
    get() = if (this == OzAction.OneShot) OzMediaTag.VideoSelfieOneShot else OzMediaTag.Blank
