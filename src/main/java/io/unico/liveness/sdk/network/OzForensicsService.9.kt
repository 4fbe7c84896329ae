package io.unico.liveness.sdk.network

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import io.unico.internal.ConnectionType
import io.unico.internal.CoroutineLauncher
import io.unico.internal.ForensicsApi
import io.unico.internal.ResultCallbacks
import io.unico.internal.ServiceDependency
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.customization.ABFlags
import kotlinx.coroutines.CoroutineScope

internal class OzForensicsService(
    private val config: OzConfig,
    private val scope: CoroutineScope,
    internal val dependency: ServiceDependency,
    private val nativeLib: NativeLibWrapper
) {

    private var prefs: SharedPreferences? = null
    private var api: ForensicsApi? = null
    internal var eventsApi: ForensicsApi? = null
    internal var connection: OzConnection? = null

    internal val isLoggedIn: Boolean
        get() = api != null

    val hasEventsConnection: Boolean
        get() = eventsApi != null

    internal fun internalInit(context: Context) {
        val decoded = arrayOfNulls<Any>(1)
        decode("", 6 - TextUtils.indexOf("", '0', 0, 0), decoded)
        prefs = context.getSharedPreferences((decoded[0] as String).intern(), Context.MODE_PRIVATE)
        restoreConnection(ConnectionType.PRIMARY)
        restoreConnection(ConnectionType.SECONDARY)
    }

    internal fun setConnectionAsync(connection: OzConnection?, baseConnection: ConnectionType, listener: StatusListener<Unit>?): Cancelable {
        val block: suspend () -> Any? = { connect(connection, baseConnection) }
        val onSuccess: (Any?) -> Unit = { listener?.onSuccess(Unit) }
        val onError: (Throwable) -> Unit = { listener?.onError(it) }
        // The trailing nulls and masks select the launcher's default parameters
        return CoroutineLauncher.launch(
            arrayOf<Any?>(scope, block, ResultCallbacks.create(onSuccess, onError, null, 4, null), null, null, 12, null),
            -745227485, 745227485, 12
        ) as Cancelable
    }

    internal fun updateABFlags(): Cancelable {
        val block: suspend () -> ABFlags = { getApi().getABFlags() }
        val onSuccess: (ABFlags) -> Unit = { flags -> config.updateABFlags(flags) }
        val onError: (Throwable) -> Unit = { }
        // The trailing nulls and masks select the launcher's default parameters
        return CoroutineLauncher.launch(
            arrayOf<Any?>(scope, block, ResultCallbacks.create(onSuccess, onError, null, 4, null), null, null, 12, null),
            -745227485, 745227485, 12
        ) as Cancelable
    }

}
