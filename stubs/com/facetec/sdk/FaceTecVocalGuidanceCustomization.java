// Stand-in for the FaceTec face scan SDK (com.facetec.sdk.FaceTecVocalGuidanceCustomization, not
// served): whether the session speaks its guidance.
package com.facetec.sdk;

public final class FaceTecVocalGuidanceCustomization {

    public enum VocalGuidanceMode {
        NO_VOCAL_GUIDANCE
    }

    public VocalGuidanceMode mode;
}
