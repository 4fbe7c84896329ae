/*
 * Camera handles given to listeners once they are ready. Camera and Selfie each open a selfie flow
 * for an iAcessoBioSelfie, and Document opens a document flow for a DocumentType.
 */
package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.types.DocumentType;

public interface UnicoCheckCameraOpener {

    interface Camera {

        void open(iAcessoBioSelfie instance);

    }

    interface Document {

        void open(DocumentType documentType, iAcessoBioDocument instance);

        /**
         * Works like the two-argument form, but also passes a side string through with the
         * document type.
         */
        void open(DocumentType documentType, String documentSide, iAcessoBioDocument instance);

    }

    interface Selfie {

        void open(iAcessoBioSelfie instance);

    }

}
