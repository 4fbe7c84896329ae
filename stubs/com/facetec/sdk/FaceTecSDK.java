// Stand-in for the FaceTec face scan SDK (com.facetec.sdk.FaceTecSDK, not served): its set-up.
// initializeInProductionMode is the SDK's licence check. The stand-in holds no licence and makes
// none: it refuses every key, reporting onCompletion(false), so the SDK is never initialized and
// no face scan session can start (see FaceTecSessionActivity). The settings calls are kept.
package com.facetec.sdk;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public final class FaceTecSDK {

    public abstract static class InitializeCallback {
        public abstract void onCompletion(boolean success);
    }

    private static FaceTecCustomization customization;
    private static FaceTecCustomization lowLightCustomization;
    private static FaceTecCustomization dynamicDimmingCustomization;
    private static FaceTecAuditTrailType auditTrailType;
    private static Map<Integer, String> dynamicStrings = new HashMap<>();

    private FaceTecSDK() {
    }

    /** The licence check: refused, whatever the keys. */
    public static void initializeInProductionMode(Context context, String productionKey,
            String deviceKeyIdentifier, String faceScanEncryptionKey, InitializeCallback callback) {
        callback.onCompletion(false);
    }

    public static String createFaceTecAPIUserAgentString(String sessionId) {
        return "facetec-sdk-stand-in|android " + Build.VERSION.SDK_INT + "|" + sessionId;
    }

    public static void setAuditTrailType(FaceTecAuditTrailType type) {
        auditTrailType = type;
    }

    public static void setDynamicStrings(Map<Integer, String> strings) {
        dynamicStrings = new HashMap<>(strings);
    }

    public static void setCustomization(FaceTecCustomization value) {
        customization = value;
    }

    public static void setLowLightCustomization(FaceTecCustomization value) {
        lowLightCustomization = value;
    }

    public static void setDynamicDimmingCustomization(FaceTecCustomization value) {
        dynamicDimmingCustomization = value;
    }
}
