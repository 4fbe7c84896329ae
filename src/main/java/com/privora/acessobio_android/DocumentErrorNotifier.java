/*
 * Passes an ErrorBio to a document listener as plain description text, through the String overload
 * of onErrorDocument.
 */
package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;

public final class DocumentErrorNotifier {
    public static void notifyError(iAcessoBioDocument listener, ErrorBio error) {
        listener.onErrorDocument(error.getDescription());
    }
}
