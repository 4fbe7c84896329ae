package io.unico.sdk.capture

internal object ButtonSupplier : () -> Button {

    override fun invoke(): Button {

        return Button
    }
}
