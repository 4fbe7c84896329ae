package com.privora.acessobio_android.onboarding.types;

/**
 * The host platform that embeds the SDK, registered with the session by AcessoBio.setOrigin.
 */
public enum OriginType {
    ANDROID,
    FLUTTER,
    REACT_NATIVE
}
