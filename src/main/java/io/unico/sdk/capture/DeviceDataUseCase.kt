package io.unico.sdk.capture

/** Gives the device's data for a session request. */
interface DeviceDataUseCase {
    suspend fun execute(): DeviceData
}
