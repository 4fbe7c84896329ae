package com.privora.acessobio_android.onboarding.models;

/**
 * The backend the SDK works against; each has its own verification key.
 */
public enum Environment {
    PROD,
    UAT,
    DEV
}
