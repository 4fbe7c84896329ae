/*
 * Adapts a lifecycle owner to the camera interface, passing each selfie to the owner's own setX
 * method, which is looked up at runtime.
 */
package com.privora.acessobio_android.onboarding.camera

import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.iAcessoBioSelfie

class CameraOpener(private val lifecycleOwner: LifecycleOwner) : UnicoCheckCameraOpener.Camera {

    /**
     * Método para chamar a abertura da câmera
     */
    override fun open(selfie: iAcessoBioSelfie) {
        // The lookup only finds a public setX taking iAcessoBioSelfie; if there is none, getMethod
        // throws NoSuchMethodException.
        lifecycleOwner.javaClass.getMethod("setX", iAcessoBioSelfie::class.java).invoke(lifecycleOwner, selfie)
    }
}
