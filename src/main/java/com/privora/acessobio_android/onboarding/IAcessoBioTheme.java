/*
 * Supplies the colours a capture screen is drawn with, grouped by screen element: the background,
 * the error popup and its button, the document footer, the silhouette states, the message box, the
 * take-picture button and the progress bar. Every getter returns Object, so each implementer
 * chooses how a colour is represented.
 */
package com.privora.acessobio_android.onboarding;

public interface IAcessoBioTheme {

    //==================================================================================================
    // Colors
    //==================================================================================================

    Object getColorBackground();
        
    Object getColorBackgroundPopupError();
    Object getColorTextPopupError();

    Object getColorBackgroundButtonPopupError();
    Object getColorTextButtonPopupError();
    
    Object getColorBackgroundBottomDocument();
    Object getColorTextBottomDocument();
      
    /**
     * These three colours cover the silhouette's neutral, success and error states, so an
     * implementer must supply all three.
     */
    Object getColorSilhouetteNeutral();
    Object getColorSilhouetteSuccess();
    Object getColorSilhouetteError();
    
    Object getColorBoxMessage();
    Object getColorTextMessage();
    
    Object getColorBackgroundTakePictureButton();
    Object getColorIconTakePictureButton();
    
    Object getColorProgressBar();
}
