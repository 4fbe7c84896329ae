/*
 * Produces a new MapStateStore over a fresh LinkedHashMap on every invoke.
 */
package io.unico.sdk.capture

import java.util.LinkedHashMap

internal object StateFactory : Function0<StateStore> {

  override fun invoke(): StateStore = MapStateStore(LinkedHashMap())
}
