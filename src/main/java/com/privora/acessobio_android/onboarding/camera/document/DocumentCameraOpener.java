/*
 * Opens the document capture flow by invoking a method looked up by reflection on the held
 * LifecycleOwner. Both open overloads pack their arguments as (type id, side, listener) and
 * resolve the same target method through OnboardingClassResolver. They cache that method in the
 * shared documentHasImages map under one key. Any failure is unwrapped to its cause and rethrown
 * unchecked. The two-argument form always passes a null side.
 */
package com.privora.acessobio_android.onboarding.camera.document;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.lifecycle.LifecycleOwner;

import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.onboarding.types.DocumentType;

import io.unico.sdk.capture.OnboardingClassResolver;

import java.lang.reflect.Method;
import java.util.Map;

public class DocumentCameraOpener implements UnicoCheckCameraOpener.Document {

    /**
     * Receiver of the reflective call, so its runtime class must declare the resolved
     * dispatchDisplayHint method.
     */
    private final LifecycleOwner lifecycleOwner;

    public DocumentCameraOpener(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * The first call from either overload performs the reflective lookup, and later calls reuse
     * the cached Method.
     */
    @Override
    public void open(DocumentType documentType, iAcessoBioDocument instance) {
        try {
            LifecycleOwner lifecycleOwner = this.lifecycleOwner;
            int id = documentType.getId();
            try {
                // The argument order matches the looked-up signature (int, String,
                // iAcessoBioDocument). The id is autoboxed to Integer, and Method.invoke unboxes
                // it for the int parameter.
                Object[] args = new Object[3];
                args[2] = instance;
                args[1] = null;
                args[0] = id;
                // The target method is resolved once and cached in the shared lookup table.
                Map documentHasImages = OnboardingClassResolver.documentHasImages;
                // This is the same key the three-argument overload uses, so whichever overload
                // runs first stores the Method the other one reuses.
                Object method = documentHasImages.get(1352634784);
                if (method == null) {
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    method = ((Class) OnboardingClassResolver.setY((char) (-1
                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            (byte) KeyEvent.getModifierMetaStateMask() + 32, 747 - View.MeasureSpec.getMode(0)))
                            .getMethod("dispatchDisplayHint", int.class, String.class, iAcessoBioDocument.class);
                    documentHasImages.put(1352634784, method);
                }
                ((Method) method).invoke(lifecycleOwner, args);
                return;
            } catch (Throwable e) {
                // An exception thrown inside the target arrives wrapped in
                // InvocationTargetException, so throwing its cause lets callers see the original
                // exception. Any other throwable that has a cause is unwrapped the same way.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable error) {
            // Throws the original throwable unchanged, checked or not, without declaring it. The
            // RuntimeException return type exists only so this line compiles as a throw.
            throw rethrowUnchecked(error);
        }
    }

    @Override
    public void open(DocumentType documentType, String documentSide, iAcessoBioDocument instance) {
        try {
            LifecycleOwner lifecycleOwner = this.lifecycleOwner;
            int id = documentType.getId();
            try {
                Object[] args = new Object[3];
                args[2] = instance;
                // The side string is passed through exactly as given, including null.
                args[1] = documentSide;
                args[0] = id;
                Map documentHasImages = OnboardingClassResolver.documentHasImages;
                Object method = documentHasImages.get(1352634784);
                if (method == null) {
                    // This resolves the same class and method name as the other overload, so
                    // either overload's cache entry serves both.
                    method = ((Class) OnboardingClassResolver.setY((char) ExpandableListView.getPackedPositionType(0L),
                            View.MeasureSpec.getSize(0) + 31, 747 - (android.os.Process.myPid() >> 22)))
                            .getMethod("dispatchDisplayHint", int.class, String.class, iAcessoBioDocument.class);
                    documentHasImages.put(1352634784, method);
                }
                ((Method) method).invoke(lifecycleOwner, args);
                return;
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
