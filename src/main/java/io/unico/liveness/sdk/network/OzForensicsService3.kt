package io.unico.liveness.sdk.network

import io.unico.internal.VirtualStructure
import io.unico.liveness.sdk.core.StatusListener
import kotlin.jvm.internal.Lambda

internal class OzForensicsService3 internal constructor(private val listener: StatusListener<String>?) :
    Lambda<Unit>(1), Function1<VirtualStructure?, Unit> {
    override fun invoke(video: VirtualStructure?) {
        onResult(video)
    }

    fun onResult(video: VirtualStructure?) {
        listener?.onSuccess(video?.result)
    }
}
