package io.unico.liveness.sdk.network

import io.unico.internal.CallDispatcher
import io.unico.internal.ForensicsApi
import io.unico.internal.ForensicsConfig
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.network.model.Media
import kotlinx.coroutines.CoroutineScope

class OzForensicsService(
    private val scope: CoroutineScope,
    internal val config: ForensicsConfig,
    private val nativeLib: NativeLibWrapper,
    private val stringTransform: (String) -> String
) {

    internal var api: ForensicsApi? = null

    var eventsConnection: OzConnection? = null
        private set

    var apiConnection: OzConnection? = null
        private set

    internal suspend fun getAnalyzesForFolderInternal(folderId: String) =
        getApi().getAnalyzesForFolder(folderId)

    internal suspend fun getFolder(folderId: String) =
        getApi().getFolder(folderId)

    fun getFolderMedia(folderId: String, listener: StatusListener<List<Media>>?): Cancelable {
        val block = suspend { getFolderMediaInternal(folderId) }
        // Runs the lookup through the shared dispatcher and returns a handle to cancel it.
        return CallDispatcher.dispatch(
            arrayOf<Any?>(scope, block, listener, null, null, 12, null),
            -745227485, 745227485, 12
        ) as Cancelable
    }
}
