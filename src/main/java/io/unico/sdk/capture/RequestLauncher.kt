/*
 * Fetches an outcome from the repository in a coroutine on the I/O dispatcher, then switches to
 * the delivery dispatcher and passes it to the listener through FocusCollector.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RequestLauncher(
    private val effect: OutcomeRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope {

    // Requests run on the I/O dispatcher; results reach the listener on [dispatcher].
    override val coroutineContext: CoroutineContext
        get() = ioDispatcher

    fun collectFocus(basePath: String?, qrPath: String, listener: OutcomeListener) {
        // launch returns at once, so collectFocus does not wait for the fetch or the delivery.
        launch {
            // A null base path reaches the repository as an empty string.
            val focus = effect.fetch(basePath ?: "", qrPath)
            withContext(dispatcher) {
                io.unico.sdk.capture.FocusCollector(focus, listener).collect()
            }
        }
    }
}
