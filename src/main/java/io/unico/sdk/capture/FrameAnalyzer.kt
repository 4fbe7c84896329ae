package io.unico.sdk.capture

/** Analyzes camera frames for the capture core. */
interface FrameAnalyzer
