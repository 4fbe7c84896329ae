/*
 * Declares a final class with no members.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto;

public final class SecuritySdkDtoHelper {

}
