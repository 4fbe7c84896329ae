// Stand-in for the FaceTec face scan SDK (com.facetec.sdk.FaceTecSessionResult, not served): a
// session's end status with the face scan and audit trail images it captured (Base64).
package com.facetec.sdk;

public final class FaceTecSessionResult {

    private final FaceTecSessionStatus status;
    private final String faceScanBase64;
    private final String[] auditTrailCompressedBase64;
    private final String[] lowQualityAuditTrailCompressedBase64;

    public FaceTecSessionResult(FaceTecSessionStatus status, String faceScanBase64,
            String[] auditTrailCompressedBase64, String[] lowQualityAuditTrailCompressedBase64) {
        this.status = status;
        this.faceScanBase64 = faceScanBase64;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64.clone();
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64.clone();
    }

    public FaceTecSessionStatus getStatus() {
        return status;
    }

    public String getFaceScanBase64() {
        return faceScanBase64;
    }

    public String[] getAuditTrailCompressedBase64() {
        return auditTrailCompressedBase64.clone();
    }

    public String[] getLowQualityAuditTrailCompressedBase64() {
        return lowQualityAuditTrailCompressedBase64.clone();
    }
}
