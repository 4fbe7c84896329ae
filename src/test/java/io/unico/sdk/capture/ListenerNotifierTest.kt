/*
 * Checks that ListenerNotifier forwards handle and transform calls to each listener the registry
 * returns, tagged with a key for each path. For a null input it returns null.
 */
package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ListenerNotifierTest {
    @Test
    fun tellsEveryListenerAndIgnoresNull() {
        val seen = mutableListOf<Pair<Any, Any>>()
        val listener = object : ListenerRegistry.Listener {
            override fun onEvent(key: Any, value: Any) { seen.add(key to value) }
            override fun onValue(key: Any, value: String) { seen.add(key to value) }
            override fun onLoaderReady(key: Any, loader: LoaderContext) {}
        }
        val registry = object : ListenerRegistry {
            // The same listener is listed twice, so each forwarded call must appear twice in seen.
            override fun listeners() = listOf(listener, listener)
        }
        val notifier = ListenerNotifier(registry)

        // handle tags its value with EventType.DEFAULT's code, and transform tags its event with
        // EventKeys.shared's key, as the expected pairs show.
        assertEquals(true, notifier.handle("ready"))
        assertEquals(true, notifier.transform(CaptureEvent.TIMEOUT))
        // A null value reaches no listener: seen gains no pair for this call.
        assertNull(notifier.handle(null))
        assertEquals(
            listOf<Pair<Any, Any>>(
                EventType.DEFAULT.code() to "ready", EventType.DEFAULT.code() to "ready",
                EventKeys.shared.key() to CaptureEvent.TIMEOUT, EventKeys.shared.key() to CaptureEvent.TIMEOUT,
            ),
            seen,
        )
    }
}
