package io.unico.liveness.sdk.network

import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import android.view.ViewConfiguration
import com.google.gson.Gson
import io.unico.internal.ApiClient
import io.unico.internal.ApiClientProvider
import io.unico.internal.AuthToken
import io.unico.internal.LoginRequest
import io.unico.internal.LoginResponse
import io.unico.internal.NetworkUtils
import io.unico.internal.PersistMode
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.network.model.AddFolderResponse
import kotlinx.coroutines.CoroutineScope

public class OzForensicsService internal constructor(
    private val scope: CoroutineScope,
    internal val apiProvider: ApiClientProvider,
    private val nativeLib: NativeLibWrapper,
    private val valueMapper: (String) -> String
) {
    private var prefs: SharedPreferences? = null
    private var pendingApi: ApiClient? = null
    internal var activeApi: ApiClient? = null

    /**
     * Restores the connection stored in preferences for the given mode, if there is one.
     */
    private fun restoreConnection(mode: PersistMode): Result<Cancelable?> = runCatching {
        val prefs = prefs
        if (prefs == null) {
            val i = flowCounter + 1
            flowState = i % 128
            return@runCatching null
        }
        val key: String
        if (mode != PersistMode.DEFAULT) {
            val out = arrayOfNulls<Any>(1)
            decryptString("", TextUtils.indexOf("", "", 0) + 17, out)
            key = out[0] as String
        } else {
            val i = flowCounter + 85
            flowState = i % 128
            val out = arrayOfNulls<Any>(1)
            decryptString("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 14, out)
            key = out[0] as String
        }
        val stored = prefs.getString(key.intern(), null)
        if (stored == null) {
            val i = flowCounter + 1
            flowState = i % 128
            return@runCatching null
        }
        // The stored value is Base64 of natively encrypted Base64-encoded JSON.
        val decrypted = nativeLib.decrypt(Base64.decode(stored, 0))
        val gson: Gson = NetworkUtils.gson()
        val json = Base64.decode(decrypted, 0)
        setConnectionAsync(
            gson.fromJson(String(json, Charsets.UTF_8), OzConnection::class.java),
            mode
        )
    }

    private suspend fun authenticate(connection: OzConnection, mode: PersistMode): AuthToken {
        val response: LoginResponse = when (connection.type) {
            Type.TOKEN -> return AuthToken(connection.accessToken ?: "")
            Type.CREDENTIALS -> apiProvider.createApi(connection, mode).login(
                LoginRequest(LoginRequest.Credentials(connection.username, connection.password))
            )
        }
        return AuthToken(response.accessToken, response.refreshToken, response.expiresIn?.toLong())
    }

    public fun addFolder(
        map: Map<String, String>,
        listener: StatusListener<AddFolderResponse>
    ): Cancelable {
        val task: suspend () -> AddFolderResponse = { addFolderInternal(map) }
        val cancelable = NetworkUtils.launchCancelable(
            arrayOf(scope, task, listener, null, null, 12, null),
            -745227485,
            745227485,
            12
        ) as Cancelable
        val i = flowCounter + 99
        flowState = i % 128
        return cancelable
    }

    private companion object {
        private var decodeTable: ByteArray? = null
        private const val decodeOffset = 0
        private var decodeCounter = 0
        private var decodeState = 0
        internal var flowCounter = 0
        internal var flowState = 0
    }
}
