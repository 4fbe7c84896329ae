package io.unico.sdk.capture

import kotlin.Lazy
import kotlin.lazy
import kotlin.collections.listOf

class setScrollIndicators {

    init {
        ServiceLocator.loadModules(listOf(RecordServiceModule()))
    }

    private val setX: Lazy<BaseUrlSource> = lazy(setScrollIndicators2.dispatchDisplayHint)
    private val setY: Lazy<setNavigationIcon> = lazy(setScrollIndicators4.setY)
    private val getDrawableState: Lazy<getFilters> = lazy(setScrollIndicators1.dispatchDisplayHint)
    private val dispatchDisplayHint: Lazy<PartitioningKeySource> = lazy(setScrollIndicators5.setY)
    private val iAcessoBioSelfie: Lazy<RecordWriter> = lazy(setScrollIndicators3.dispatchDisplayHint)

    private fun dispatchDisplayHint(): BaseUrlSource = setX.value

    private fun getObbDir(): getFilters = getDrawableState.value

    private fun indexOfChild(): RecordWriter = iAcessoBioSelfie.value

    private fun setX(): setNavigationIcon = setY.value

    private fun setZ(): PartitioningKeySource = dispatchDisplayHint.value

    fun getDrawableState(): String = dispatchDisplayHint().setX()

    fun iAcessoBioSelfie(): String {
        setX()
        return setX().dispatchDisplayHint()
    }

    fun setY(): PartitioningKey = setZ().dispatchDisplayHint()

    fun iAcessoBioSelfie(
        rendering: hasOverlappingRendering? = null,
    ): getRotationX = getObbDir().iAcessoBioSelfie(rendering)

    fun setY(
        record: String,
        partitioningKey: PartitioningKey,
    ): Boolean = indexOfChild().setX(record, partitioningKey)
}
