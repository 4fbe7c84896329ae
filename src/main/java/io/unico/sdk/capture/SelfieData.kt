package io.unico.sdk.capture

/** Named only as a type, by [UnicoCheckCameraOpenerSelfie]; they use no members of it. */
class SelfieData
