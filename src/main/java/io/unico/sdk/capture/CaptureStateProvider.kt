package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureException

internal object CaptureStateProvider : Function0<Any> {

    override fun invoke(): HandleCapture {

        return drawableStateProvider()
    }

    fun drawableStateProvider(): HandleCapture {
        // busca a instância registrada; sem registro, lança erro com o nome da classe
        return ServiceLocator.getOrNull(SelectHandle::class) as SelectHandle?
            ?: throw CaptureException(SelectHandle::class.qualifiedName + "")
    }
}
