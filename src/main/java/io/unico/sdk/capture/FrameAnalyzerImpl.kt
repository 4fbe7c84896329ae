package io.unico.sdk.capture

/** The core's [FrameAnalyzer], built by UnicoCheckLoader. */
class FrameAnalyzerImpl : FrameAnalyzer
