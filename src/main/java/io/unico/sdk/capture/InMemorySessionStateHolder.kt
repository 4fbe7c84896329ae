/*
 * Holds one SessionState in memory: get returns null until set stores one, and each later set
 * replaces it.
 */
package io.unico.sdk.capture

class InMemorySessionStateHolder : SessionStateHolder {
  private var state: SessionState? = null

  override fun get(): SessionState? = state

  override fun set(state: SessionState) {
    this.state = state
  }
}
