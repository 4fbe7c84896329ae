package io.unico.liveness.sdk.network

import io.unico.internal.ServiceContext
import io.unico.internal.TaskLauncher
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.network.model.AnalysesResponse
import kotlinx.coroutines.CoroutineScope

class OzForensicsService private constructor(
    private val scope: CoroutineScope,
    internal var connection: OzConnection,
    internal val todayProvider: ServiceContext,
    private val nativeLib: NativeLibWrapper,
    private val transform: (String) -> String,
) {
    fun getAnalyzesForFolder(folderUuid: String, listener: StatusListener<List<AnalysesResponse>>?): Cancelable {
        // the launcher receives its arguments packed into one array
        val cancelable = TaskLauncher.dispatch(
            arrayOf<Any?>(
                scope,
                suspend { getAnalyzesForFolderInternal(folderUuid) },
                listener,
                null,
                null,
                12,
                null,
            ),
            -745227485,
            745227485,
            12,
        ) as Cancelable
        val step = branchSeed + 119
        branchState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return cancelable
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private const val encodedOffset = 0
        private var stepCounter = 0
        private var stepState = 0
        internal var branchState = 0
        internal var branchSeed = 0
        private var cipherKey = '\u0000'
    }
}
