package io.unico.sdk.capture

/** The parts [CaptureModuleDefinitions] assembles from the registered instances; registered as [onDrawScrollBars]. */
internal class getDrawable(
    val padding: getDividerPadding,
    val resizer: PreviewResizer,
    val injections: UnicoCheckLoaderInjections,
    val transition: supportFinishAfterTransition,
    val tintList: getImageTintList,
    val resultConverter: LivenessResultMapper,
    val surface: PreviewSurface,
    val selectHandle: setTextSelectHandleRight
) : onDrawScrollBars
