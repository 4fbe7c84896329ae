/*
 * Wires the capture module's dependencies: release() registers 22 implementations in
 * ServiceLocator, each keyed by the class of the type it provides. Lookups such as
 * SaveStateSupplier's ServiceLocator.getOrNull can find these entries only after release() has
 * run.
 */
package io.unico.sdk.capture

object setSaveFromParentEnabled : ImageView {

    /**
     * Nothing in the object calls this on creation, so every lookup of these keys depends on
     * release() having been called first.
     */
    override fun release() {
        ServiceLocator.register(onSuccessSelfie::class, setSaveFromParentEnabled2)
        ServiceLocator.register(showPredictLoading::class, setSaveFromParentEnabled14)
        ServiceLocator.register(setLogo::class, setSaveFromParentEnabled19)
        ServiceLocator.register(getMeteringPointFactory::class, setSaveFromParentEnabled17)
        ServiceLocator.register(getHorizontalMargins::class, setSaveFromParentEnabled16)
        ServiceLocator.register(openContextMenu::class, setSaveFromParentEnabled18)
        ServiceLocator.register(setTextCursorDrawable::class, setSaveFromParentEnabled20)
        ServiceLocator.register(getOuterActionMenuPresenter::class, setSaveFromParentEnabled21)
        ServiceLocator.register(setAutofillHints::class, setSaveFromParentEnabled24)

        // The supplier is keyed by its own return type. The saveState that its invoke needs is not
        // among the keys registered here, so that lookup fails unless saveState is registered
        // before invoke runs.
        ServiceLocator.register(offsetDescendantRectToMyCoords::class, SaveStateSupplier)
        ServiceLocator.register(getItemIdAtPosition::class, setSaveFromParentEnabled3)
        ServiceLocator.register(getAttributeResolutionStack::class, setSaveFromParentEnabled4)
        ServiceLocator.register(setFilters::class, setSaveFromParentEnabled5)
        ServiceLocator.register(sendOrderedBroadcast::class, setSaveFromParentEnabled8)
        ServiceLocator.register(onMenuOpened::class, setSaveFromParentEnabled10)

        ServiceLocator.register(StoredEntriesHandler::class, StoredEntriesHandlerProvider)
        ServiceLocator.register(getDefaultEditable::class, setSaveFromParentEnabled9)
        ServiceLocator.register(dispatchUnhandledMove::class, setSaveFromParentEnabled7)
        ServiceLocator.register(setDesignInformation::class, setSaveFromParentEnabled11)
        ServiceLocator.register(setBackInvokedCallbackEnabled::class, setSaveFromParentEnabled13)
        ServiceLocator.register(onAttachFragment::class, setSaveFromParentEnabled15)
        ServiceLocator.register(setOverscrollFooter::class, setSaveFromParentEnabled12)
    }
}
