package io.unico.sdk.capture

/** The app a session request is made for, attached to the request ([RequestBuilder.attach]). */
data class AppIdentifier(val packageName: String)
