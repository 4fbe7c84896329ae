/*
 * Runs small checks on capture values under Robolectric. They cover hashing with unset fields,
 * inequality when one field differs, an options flag, and running SaveStateUrlFactory with
 * SaveState registered. They also cover an HttpExecutor round trip against a local JDK HttpServer
 * that echoes one body and answers 404 on another path.
 */
package io.unico.sdk.capture

import android.app.Application
import com.sun.net.httpserver.HttpServer
import io.unico.internal.AccountInfo
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The capture part's values and requests: equality, hashing, flags, the registered state and HTTP bodies. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptureValuesTest {

    /**
     * Of the seven booleans, only the fifth is true, and getFlagFive below reads it. The three
     * overrides return false for the guidance, frame and capture checks.
     */
    private val options =
        object : CaptureOptions(false, false, false, false, true, false, false) {
            override fun isGuidanceEnabled() = false
            override fun isFrameEnabled() = false
            override fun isCaptureEnabled() = false
        }

    @Test
    fun valuesWithUnsetFieldsHash() {
        // Both calls only have to return; the test fails if hashCode throws while fields are
        // unset.
        AccountInfo().hashCode()
        CaptureDetails().hashCode()
    }

    @Test
    fun valuesThatDifferAreNotEqual() {
        val background = BackgroundMode()
        val emptyView = EmptyViewState()
        // Both states share the same background and view objects, so only the last value, "a"
        // against "b", sets them apart.
        assertNotEquals(CaptureState(background, emptyView, "a"), CaptureState(background, emptyView, "b"))
    }

    @Test
    fun flagsAndRegisteredStateAreHandedOut() {
        assertTrue(options.getFlagFive())
        // SaveState is registered through loadModules first, so SaveStateUrlFactory.invoke runs
        // with that registration in place.
        ServiceLocator.loadModules(listOf(DependencyModule {
            ServiceLocator.register(SaveState::class) { object : SaveState {} }
        }))
        SaveStateUrlFactory.invoke()
    }

    @Test
    fun requestsSendTheirBodyAndReadEmptyErrors() {
        val received = mutableListOf<String>()
        // Port 0 lets the system pick a free port; the real port is read back from server.address
        // below.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/echo") { exchange ->
            received.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val answer = "\"saved\"".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.createContext("/missing") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
        try {
            val executor = HttpExecutor().withBaseUrl("http://localhost:${server.address.port}")

            val saved = executor.send(HttpRequest("/echo", HttpMethod.POST.value(), rawBody = "hello"))
            assertEquals(listOf("hello"), received)
            // The handler wrote the JSON string "saved" with quotes, but the expected body has
            // none, so the response text is read as a JSON string.
            assertEquals(HttpResponse(200, "OK", "saved"), saved)

            val missing = executor.send(HttpRequest("/missing"))
            assertEquals(404, missing.code)
            assertNull(missing.body)
        } finally {
            // Stopping with a delay of 0 closes the server at once, even when an assert above has
            // failed.
            server.stop(0)
        }
    }
}
