package io.unico.sdk.capture

/** The side a [CaptureFlowFactory] starts with: the front, as the capture interactor starts. */
fun DefaultDocumentSide(): DocumentSide = DocumentSide.FRONT
