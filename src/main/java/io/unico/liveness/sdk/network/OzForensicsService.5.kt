package io.unico.liveness.sdk.network

import android.content.SharedPreferences
import android.view.ViewConfiguration
import io.unico.internal.ConnectionType
import io.unico.internal.Decoder
import io.unico.internal.launchCancelable
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class OzForensicsService(
    private val nativeLib: NativeLibWrapper,
    private val config: OzConfig,
) {

    private val scope = CoroutineScope(Dispatchers.Main.immediate)

    private var prefs: SharedPreferences? = null
    internal val decoder = Decoder(nativeLib)

    fun auth(
        clientId: String,
        clientSecret: String,
        listener: StatusListener<String>,
    ): Cancelable {
        val baseURL = config.baseURL
        if (baseURL != null) {
            return setConnectionAsync(
                connection = OzConnection.fromCredentials(baseURL, clientId, clientSecret),
                text = ConnectionType.CREDENTIALS,
                listener = listener,
            )
        } else {
            // The error message is kept encoded and decoded at runtime
            val i2 = 40 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val os = arrayOfNulls<Any>(1)
            decodeString("", i2, os)
            val s2 = (os[0] as String).intern()
            throw OzException(s2)
        }
    }

    fun deleteFolder(
        token: String,
        listener: StatusListener<Unit>,
    ): Cancelable = launchCancelable(scope, {
        getApi().deleteFolder(token)
    }, listener)
}
