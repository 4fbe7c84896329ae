// Stand-in for the FaceTec face scan SDK (com.facetec.sdk.FaceTecAuditTrailType, not served): the
// size of the audit trail images a session keeps.
package com.facetec.sdk;

public enum FaceTecAuditTrailType {
    HEIGHT_640
}
