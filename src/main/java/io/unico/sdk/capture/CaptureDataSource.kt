package io.unico.sdk.capture

/** Where capture results come from; RemoteCaptureDataSource creates them over the network. */
interface CaptureDataSource {
    suspend fun create(identifier: String, primaryValue: String, secondaryValue: String): Outcome<CaptureResponse>

    /** The same call under the name CaptureRepositoryImpl uses. */
    suspend fun fetch(first: String, second: String, third: String): Outcome<CaptureResponse> =
        create(first, second, third)

    /** The capture response for one request ([CaptureRepositoryImpl]'s one-request fetch). */
    suspend fun load(request: String?): Outcome<CaptureResponse?>
}
