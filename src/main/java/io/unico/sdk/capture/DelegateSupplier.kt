package io.unico.sdk.capture

/**
 * Supplies the [CaptureDelegate] that [CaptureModule] registers: it sends each request through the
 * registered [CaptureService].
 */
internal object DelegateSupplier : () -> CaptureDelegate {

    override fun invoke(): CaptureDelegate {
        val service = DependencyContainer.resolve(CaptureService::class)
            ?: throw CaptureException(CaptureService::class.java.name)
        return ServiceCaptureDelegate(service)
    }
}
