package io.unico.sdk.capture

import ea.LazyValue
import ea.i
import kotlin.collections.p_2

class setScrollIndicators {

    init {
        verifyDrawable.setX(p_2.e(detachViewsFromParent()))
    }

    private val setX: LazyValue<dispatchNestedPreFling> = i.b(setScrollIndicators2.dispatchDisplayHint)
    private val setY: LazyValue<setNavigationIcon> = i.b(setScrollIndicators4.setY)
    private val getDrawableState: LazyValue<getFilters> = i.b(setScrollIndicators1.dispatchDisplayHint)
    private val dispatchDisplayHint: LazyValue<drawChild> = i.b(setScrollIndicators5.setY)
    private val iAcessoBioSelfie: LazyValue<onWindowStartingActionMode> = i.b(setScrollIndicators3.dispatchDisplayHint)

    private fun dispatchDisplayHint(): dispatchNestedPreFling = setX.value

    private fun getObbDir(): getFilters = getDrawableState.value

    private fun indexOfChild(): onWindowStartingActionMode = iAcessoBioSelfie.value

    private fun setX(): setNavigationIcon = setY.value

    private fun setZ(): drawChild = dispatchDisplayHint.value

    fun getDrawableState(): String = dispatchDisplayHint().setX()

    fun iAcessoBioSelfie(): String {
        setX()
        return setNavigationIcon.dispatchDisplayHint()
    }

    fun setY(): getRotationY = setZ().dispatchDisplayHint()

    fun iAcessoBioSelfie(
        rendering: hasOverlappingRendering? = null,
    ): getRotationX = getObbDir().iAcessoBioSelfie(rendering)

    fun setY(
        record: String,
        partitioningKey: getRotationY,
    ): Boolean = indexOfChild().setX(record, partitioningKey)
}
