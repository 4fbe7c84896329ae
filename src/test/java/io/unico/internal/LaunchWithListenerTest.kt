/*
 * Runs two launchWithListener calls on Dispatchers.Unconfined inside runBlocking, one whose block
 * returns a value and one whose block throws. The Recorder must get the value and then the
 * mapper's OzException, in that order.
 */
package io.unico.internal

import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A request run with launchWithListener reports its result, or its failure mapped to an OzException. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LaunchWithListenerTest {

    /**
     * Successes and errors go into one list, so both their content and their order can be checked
     * together.
     */
    private class Recorder : StatusListener<String> {
        val results = ArrayList<Any>()
        override fun onSuccess(data: String) { results.add(data) }
        override fun onError(e: OzException) { results.add(e) }
    }

    @Test
    fun resultAndMappedFailureReachTheListener() = runBlocking {
        val listener = Recorder()
        val mapped = OzException("mapped")
        val failure = IllegalStateException("offline")
        var seen: Throwable? = null

        launchWithListener({ "done" }, listener, Dispatchers.Unconfined) { OzException(it) }
        // The mapper keeps the raw throwable in seen and returns the prepared OzException. This
        // shows both that the original failure reaches the mapper and that the mapper's result
        // reaches onError.
        launchWithListener<String>({ throw failure }, listener, Dispatchers.Unconfined) { seen = it; mapped }
        // Joins every child job the two launches started under runBlocking's job before asserting,
        // in case either one did not finish during its unconfined start.
        coroutineContext[kotlinx.coroutines.Job]!!.children.forEach { it.join() }

        assertEquals(listOf<Any>("done", mapped), listener.results)
        assertSame(failure, seen)
    }
}
