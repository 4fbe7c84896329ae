/*
 * Sends input, with a payload supplied by the callback, through the repository on a coroutine and
 * reports whether the result is valid. It counts attempts so that an invalid result at or past the
 * limit goes to onAttemptsExhausted instead of onResult. Call setMaxAttempts first, because with
 * the default of 0 the first invalid result already exhausts the attempts.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CaptureSubmitter (
    private val repository: CaptureRepository,
    override val coroutineContext: CoroutineContext = Dispatchers.IO
) : CoroutineScope {

    var lastResult: Boolean? = null
    private var maxAttempts = 0
    var attempts = 0
        private set

    fun setMaxAttempts(value: Int) = run { maxAttempts = value }

    // Counts one more attempt and tells whether the limit has been reached
    private fun countAttemptAndCheckLimit(): Boolean = ++attempts >= maxAttempts

    fun submit(input: String, callback: SubmitCallback) {
        launch(coroutineContext) {
            callback.onStart()
            val payload = callback.providePayload()
            repository
                .send(input, payload)
                .onSuccess { result ->
                    lastResult = result.isValid()
                    callback.onValidation(result.isValid())

                    when {
                        // Every successful send is counted, valid or not, because the count runs
                        // first, while failures are not counted; with a maximum of 3, an invalid
                        // third result exhausts the attempts.
                        countAttemptAndCheckLimit() && !result.isValid() -> callback.onAttemptsExhausted()
                        else -> callback.onResult(result)
                    }
                }
                .onFailure {
                    callback.onError(it)
                }
        }
    }

}
