/*
 * Lets JavaScript run the capture SDK's selfie and document cameras and receive each result
 * through a React Native promise. Each call passes its promise to buildCamera, which records it in
 * pending and builds the SDK object with this module as the core's listener. The prepare call then
 * waits for the camera and opens it, and the capture callbacks settle the promise through resolve
 * or reject. Those two helpers clear pending, so onErrorAcessoBio only reaches a capture that is
 * still waiting. Only one promise is held: a second call before the first settles replaces
 * pending, and later core errors go to the newer promise.
 */
package br.newm.afvconsorcio3;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.privora.acessobio_android.AcessoBioListener;
import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.AcessoBio;
import com.privora.acessobio_android.onboarding.IAcessoBioBuilder;
import com.privora.acessobio_android.onboarding.camera.CameraListener;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener;
import com.privora.acessobio_android.onboarding.types.DocumentType;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

/**
 * JavaScript's door to the capture SDK: takeSelfie() and takeDocument(type) build the SDK's camera
 * (AcessoBio, with the app's theme and AcessoBioConfig2 as its data source), open it when it is
 * ready, and settle the promise with the capture ({base64, encrypted}) or the SDK's error
 * (its code and description).
 */
public class UnicoCheckModule extends ReactContextBaseJavaModule implements AcessoBioListener {

    /** The promise of the capture under way; the SDK's listener errors settle it. */
    private Promise pending;

    public UnicoCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name, so it must match the name
        // the JavaScript side looks up.
        return "UnicoCheckModule";
    }

    @ReactMethod
    public void takeSelfie(final Promise promise) {
        // buildCamera has already rejected the promise when it returns null, so returning here
        // keeps the promise from being settled twice.
        UnicoCheckCamera camera = buildCamera(promise);
        if (camera == null) {
            return;
        }
        // Each capture gets a new AcessoBioConfig2 made from the application context, and the
        // camera is opened only inside onCameraReady, after preparation finishes.
        camera.prepareCamera(new AcessoBioConfig2(getReactApplicationContext()), new CameraListener() {
            @Override
            public void onCameraReady(UnicoCheckCameraOpener.Camera opener) {
                opener.open(new iAcessoBioSelfie() {
                    @Override
                    public void onSuccessSelfie(ResultCamera result) {
                        resolve(promise, result);
                    }

                    @Override
                    public void onErrorSelfie(ErrorBio errorBio) {
                        reject(promise, errorBio);
                    }
                });
            }

            @Override
            public void onCameraFailed(String errorDescription) {
                // A failure reported only as text carries no SDK code, so it is rejected with the
                // fixed code E_CAMERA; this path rejects directly and leaves pending as it is.
                promise.reject("E_CAMERA", errorDescription);
            }

            @Override
            public void onCameraFailed(ErrorBio error) {
                reject(promise, error);
            }
        });
    }

    /** documentType: a DocumentType name (CNH, CNH_FRENTE, CNH_VERSO, RG_FRENTE, RG_VERSO, CPF, NONE). */
    @ReactMethod
    public void takeDocument(String documentType, final Promise promise) {
        final DocumentType type;
        try {
            // valueOf needs the exact constant name, so "rg_frente" or a null from JavaScript is
            // rejected with E_DOCUMENT_TYPE before any camera is built, and pending is not
            // touched.
            type = DocumentType.valueOf(documentType);
        } catch (IllegalArgumentException | NullPointerException e) {
            promise.reject("E_DOCUMENT_TYPE", "Unknown document type: " + documentType);
            return;
        }
        UnicoCheckCamera camera = buildCamera(promise);
        if (camera == null) {
            return;
        }
        camera.prepareDocumentCamera(new AcessoBioConfig2(getReactApplicationContext()), new DocumentCameraListener() {
            @Override
            public void onCameraReady(UnicoCheckCameraOpener.Document opener) {
                // The type parsed above is final so the anonymous listener can capture it and open
                // the camera for that document kind.
                opener.open(type, new iAcessoBioDocument() {
                    @Override
                    public void onSuccessDocument(ResultCamera result) {
                        resolve(promise, result);
                    }

                    @Override
                    public void onErrorDocument(ErrorBio error) {
                        reject(promise, error);
                    }

                    @Override
                    public void onErrorDocument(String error) {
                        // A text-only document error has no code, so E_DOCUMENT is used; as with
                        // E_CAMERA, pending is left set.
                        promise.reject("E_DOCUMENT", error);
                    }
                });
            }

            @Override
            public void onCameraFailed(String errorDescription) {
                promise.reject("E_CAMERA", errorDescription);
            }

            @Override
            public void onDocumentFailed(ErrorBio error) {
                reject(promise, error);
            }
        });
    }

    /** The SDK's errors outside a capture settle the capture under way. */
    @Override
    public void onErrorAcessoBio(ErrorBio errorBio) {
        // pending is read once into a local so the null check and the rejection use the same
        // promise; when no capture is waiting, the error is dropped.
        Promise promise = pending;
        if (promise != null) {
            reject(promise, errorBio);
        }
    }

    /** Builds the SDK's camera in the current activity (or the app's context); null after rejecting. */
    private UnicoCheckCamera buildCamera(Promise promise) {
        // pending is set before the SDK object is built, so an error the core reports during
        // construction already has a promise to reject.
        pending = promise;
        Activity activity = getCurrentActivity();
        // Without a foreground activity, the application context is used instead.
        Context context = activity != null ? activity : getReactApplicationContext();
        try {
            return newBuilder(context)
                    .setTheme(new AcessoBioThemeColors())
                    .build();
        } catch (Throwable e) {
            // Catching Throwable also covers Errors thrown while the SDK loads. The promise is
            // rejected here and pending is cleared so onErrorAcessoBio cannot reject it again. For
            // example, an IllegalStateException with message "no camera" becomes
            // "IllegalStateException: no camera".
            pending = null;
            promise.reject("E_SDK", e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /** The SDK's builder, its core loaded for this context with this module as its listener. */
    private IAcessoBioBuilder newBuilder(Context context) {
        // Passing this module as the listener is what routes the core's errors to
        // onErrorAcessoBio.
        return new AcessoBio(context, this);
    }

    private void resolve(Promise promise, ResultCamera result) {
        pending = null;
        // JavaScript receives an object with two string fields, base64 and encrypted, taken as
        // they come from the SDK result.
        WritableMap capture = Arguments.createMap();
        capture.putString("base64", result.getBase64());
        capture.putString("encrypted", result.getEncrypted());
        promise.resolve(capture);
    }

    private void reject(Promise promise, ErrorBio error) {
        pending = null;
        // React Native error codes are strings, so the SDK's code is converted with
        // String.valueOf; a code of 500 reaches JavaScript as "500".
        promise.reject(String.valueOf(error.getCode()), error.getDescription());
    }
}
