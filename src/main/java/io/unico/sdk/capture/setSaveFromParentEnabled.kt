package io.unico.sdk.capture

object setSaveFromParentEnabled : ImageView {

    override fun setX() {
        setContentInsetsRelative.iAcessoBioSelfie(onSuccessSelfie::class, `setSaveFromParentEnabled$2`.dispatchDisplayHint)
        setContentInsetsRelative.iAcessoBioSelfie(showPredictLoading::class, `setSaveFromParentEnabled$14`.setX)
        setContentInsetsRelative.iAcessoBioSelfie(setLogo::class, `setSaveFromParentEnabled$19`.dispatchDisplayHint)
        setContentInsetsRelative.iAcessoBioSelfie(getMeteringPointFactory::class, `setSaveFromParentEnabled$17`.iAcessoBioSelfie)
        setContentInsetsRelative.iAcessoBioSelfie(getHorizontalMargins::class, `setSaveFromParentEnabled$16`.iAcessoBioSelfie)
        setContentInsetsRelative.iAcessoBioSelfie(openContextMenu::class, `setSaveFromParentEnabled$18`.dispatchDisplayHint)
        setContentInsetsRelative.iAcessoBioSelfie(setTextCursorDrawable::class, `setSaveFromParentEnabled$20`.setX)
        setContentInsetsRelative.iAcessoBioSelfie(getOuterActionMenuPresenter::class, `setSaveFromParentEnabled$21`.setX)
        setContentInsetsRelative.iAcessoBioSelfie(setAutofillHints::class, `setSaveFromParentEnabled$24`.setX)

        setContentInsetsRelative.iAcessoBioSelfie(offsetDescendantRectToMyCoords::class, SaveStateSupplier)
        setContentInsetsRelative.iAcessoBioSelfie(getItemIdAtPosition::class, `setSaveFromParentEnabled$3`.getDrawableState)
        setContentInsetsRelative.iAcessoBioSelfie(getAttributeResolutionStack::class, `setSaveFromParentEnabled$4`.setX)
        setContentInsetsRelative.iAcessoBioSelfie(setFilters::class, `setSaveFromParentEnabled$5`.dispatchDisplayHint)
        setContentInsetsRelative.iAcessoBioSelfie(sendOrderedBroadcast::class, `setSaveFromParentEnabled$8`.getDrawableState)
        setContentInsetsRelative.iAcessoBioSelfie(onMenuOpened::class, `setSaveFromParentEnabled$10`.dispatchDisplayHint)

        setContentInsetsRelative.iAcessoBioSelfie(getColorBackgroundButtonPopupError::class, `setSaveFromParentEnabled$6`.setY)
        setContentInsetsRelative.iAcessoBioSelfie(getDefaultEditable::class, `setSaveFromParentEnabled$9`.iAcessoBioSelfie)
        setContentInsetsRelative.iAcessoBioSelfie(dispatchUnhandledMove::class, `setSaveFromParentEnabled$7`.iAcessoBioSelfie)
        setContentInsetsRelative.iAcessoBioSelfie(setDesignInformation::class, `setSaveFromParentEnabled$11`.setX)
        setContentInsetsRelative.iAcessoBioSelfie(setBackInvokedCallbackEnabled::class, `setSaveFromParentEnabled$13`.setY)
        setContentInsetsRelative.iAcessoBioSelfie(onAttachFragment::class, `setSaveFromParentEnabled$15`.iAcessoBioSelfie)
        setContentInsetsRelative.iAcessoBioSelfie(setOverscrollFooter::class, `setSaveFromParentEnabled$12`.getDrawableState)
    }
}
