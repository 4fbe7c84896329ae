/*
 * Turns a TokenPayload into a string by passing it unchanged to the injected PayloadEncoder.
 */
package io.unico.sdk.capture

class PayloadFormatter(private val AssetsLoader: PayloadEncoder) {

    fun format(rawToken: TokenPayload): String = AssetsLoader.encode(rawToken)

}
