/*
 * Supplies CaptureDataSource instances by delegating every invoke or create call to
 * CaptureDataSourceFactory.create, and its companion holds one shared provider.
 */
package io.unico.sdk.capture

internal class CaptureDataSourceProvider : () -> Any? {

    override fun invoke(): Any? {
        return create()
    }

    fun create(): CaptureDataSource {
        return CaptureDataSourceFactory.create()
    }

    companion object {
        /**
         * Shared instance registered by [CaptureModule].
         */
        @JvmField
        val instance = CaptureDataSourceProvider()
    }
}
