/*
 * Checks that ClientJsonReader asks its Reader for the source at the call descriptor's path. It
 * then turns the JSON it gets back into an instance of the requested class.
 */
package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Test

class ClientJsonReaderTest {

    class Sample {
        var value: String? = null
    }

    @Test
    fun readsTheJsonStoredForTheCallsPath() {
        val asked = mutableListOf<SourceRequest>()
        // Records each SourceRequest, so the assert can check that exactly one request was made
        // and that it named the call's path.
        val reader = object : Reader {
            override fun source(request: SourceRequest): String? {
                asked.add(request)
                return "{\"value\":\"stored\"}"
            }
        }
        val call = object : Call {
            override fun descriptor() = object : CallDescriptor {
                override fun path() = "settings/current"
            }
        }

        val sample = ClientJsonReader(reader).read(call, Sample::class.java)

        assertEquals(listOf(SourceRequest("settings/current")), asked)
        assertEquals("stored", sample?.value)
    }
}
