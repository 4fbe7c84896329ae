package io.unico.sdk.capture

import android.content.Context
import android.net.ConnectivityManager

/** Describes the device's network: connection type, downstream bandwidth and IP address, read through the system's connectivity service. */
abstract class NetworkInfoSource(context: Context) {
    protected val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    abstract fun connectionType(): String?

    abstract fun downstreamBandwidth(): String?

    abstract fun ipAddress(): String?
}
