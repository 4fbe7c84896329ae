/*
 * Static accessors that each take an AcessoBioConfigDataSource as an argument, one each for the
 * host key, host info, mobile SDK app id and project id values.
 */
package com.privora.acessobio_android.onboarding;

public final class AcessoBioConfigValues {

    public static String getHostKeyValue(AcessoBioConfigDataSource instance) {
        return null;
    }

    public static String getHostInfoValue(AcessoBioConfigDataSource instance) {
        return null;
    }

    public static String getMobileSdkAppIdValue(AcessoBioConfigDataSource instance) {
        return null;
    }

    public static String getProjectIdValue(AcessoBioConfigDataSource instance) {
        return null;
    }

}
