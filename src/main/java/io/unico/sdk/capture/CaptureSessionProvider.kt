/*
 * Builds a DefaultCaptureSession from two dependencies fetched from ServiceLocator; invoke() only
 * delegates to the same-named builder method.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureException

internal object CaptureSessionProvider : Function0<Any> {

    override fun invoke(): CaptureSessionContract.CaptureSessionState {
        return CaptureSessionProvider()
    }

    fun CaptureSessionProvider(): CaptureSessionContract.CaptureSessionState {
        // busca as dependências registradas; sem registro, lança erro com o nome da classe
        val messageUi = ServiceLocator.getOrNull(CaptureMessenger::class) as CaptureMessenger?
            ?: throw CaptureException(CaptureMessenger::class.qualifiedName + "")

        // Looked up only after the messenger lookup succeeds, so a missing messenger is reported
        // first.
        val slotController = ServiceLocator.getOrNull(CaptureSessionContract.SlotController::class)
                as CaptureSessionContract.SlotController?
            ?: throw CaptureException(CaptureSessionContract.SlotController::class.qualifiedName + "")

        // Both arguments are non-null here, since a failed lookup throws before this line.
        return DefaultCaptureSession(messageUi, slotController)
    }

}
