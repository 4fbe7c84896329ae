/*
 * Declares the settings a capture camera is prepared from: a host key and host info, a mobile SDK
 * app id, a bundle identifier, and a project id and number.
 */
package com.privora.acessobio_android.onboarding;

public interface AcessoBioConfigDataSource {

    String getHostKey();
    String getHostInfo();
    String getMobileSdkAppId();

    String getBundleIdentifier();
    String getProjectId();
    String getProjectNumber();

}
