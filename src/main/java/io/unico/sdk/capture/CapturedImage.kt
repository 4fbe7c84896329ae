package io.unico.sdk.capture

/** A module of registrations ([SecurityModule]), under the name [ImageProcessing] hands them by. */
typealias CapturedImage = SecurityModule
