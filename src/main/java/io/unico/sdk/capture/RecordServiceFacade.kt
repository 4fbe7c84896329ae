package io.unico.sdk.capture

import kotlin.Lazy
import kotlin.lazy
import kotlin.collections.listOf

/**
 * Loads its module and lazily resolves the record services from the [ServiceLocator]: the base URL
 * (what the authorized request source posts to), a partitioning key and the writer of records under it.
 */
class RecordServiceFacade {

    init {
        ServiceLocator.loadModules(listOf(RecordServiceModule()))
    }

    private val setX: Lazy<BaseUrlSource> = lazy(BaseUrlSourceSupplier.dispatchDisplayHint)
    private val setY: Lazy<setNavigationIcon> = lazy(setScrollIndicators4.setY)
    private val getDrawableState: Lazy<getFilters> = lazy(setScrollIndicators1.dispatchDisplayHint)
    private val dispatchDisplayHint: Lazy<PartitioningKeySource> = lazy(PartitioningKeySourceSupplier.setY)
    private val iAcessoBioSelfie: Lazy<RecordWriter> = lazy(RecordWriterSupplier.dispatchDisplayHint)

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
