// Stand-in for the FaceTec face scan SDK (com.facetec.sdk.FaceTecCancelButtonCustomization, not
// served): the session screen's cancel button, its image and where it stands.
package com.facetec.sdk;

public final class FaceTecCancelButtonCustomization {

    public enum ButtonLocation {
        TOP_LEFT
    }

    public int customImage;
    private ButtonLocation location = ButtonLocation.TOP_LEFT;

    public void setLocation(ButtonLocation location) {
        this.location = location;
    }
}
