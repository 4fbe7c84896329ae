/*
 * Calling register binds StateFactory as the StateStore factory in DependencyRegistry.
 */
package io.unico.sdk.capture

object StateStoreModule : ClosedTransitionCoord {

    override fun register() {
        DependencyRegistry.registerFactory(StateStore::class, StateFactory)
    }

}
