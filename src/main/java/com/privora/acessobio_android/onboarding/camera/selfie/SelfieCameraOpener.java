/*
 * Opens the selfie capture flow by invoking, through reflection, a one-argument method that takes
 * the selfie listener on the held LifecycleOwner. The Method is resolved through
 * OnboardingClassResolver on the first call and cached in the shared documentHasImages map. Its
 * key there differs from the document opener's key. Invocation failures are unwrapped to their
 * cause and rethrown unchecked.
 */
package com.privora.acessobio_android.onboarding.camera.selfie;

import android.graphics.Color;

import androidx.lifecycle.LifecycleOwner;

import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;

import java.lang.reflect.Method;
import java.util.Map;

public class SelfieCameraOpener implements UnicoCheckCameraOpener.Selfie {

    /**
     * Receiver of the reflective call, so its class must declare the resolved
     * setX(iAcessoBioSelfie) method.
     */
    private final LifecycleOwner lifecycleOwner;

    public SelfieCameraOpener(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void open(iAcessoBioSelfie instance) {
        try {
            LifecycleOwner lifecycleOwner = this.lifecycleOwner;
            try {
                Object[] args = {instance};
                // The target method is resolved once and cached in the shared lookup table.
                Map documentHasImages = io.unico.sdk.capture.OnboardingClassResolver.documentHasImages;
                // This key differs from DocumentCameraOpener's key, so both cached methods can
                // coexist in the one shared map.
                Object method = documentHasImages.get(-1964377277);
                if (method == null) {
                    char c = (char) (Color.rgb(0, 0, 0) + 16777216);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    method = ((Class) io.unico.sdk.capture.OnboardingClassResolver.setY(c,
                            32 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), 747 - Color.green(0)))
                            .getMethod("setX", iAcessoBioSelfie.class);
                    documentHasImages.put(-1964377277, method);
                }
                ((Method) method).invoke(lifecycleOwner, args);
                return;
            } catch (Throwable e) {
                // Rethrows the target's own exception, taken out of its InvocationTargetException
                // wrapper, rather than the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable error) {
            // Rethrows the throwable unchanged and unchecked, as the document opener does.
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
