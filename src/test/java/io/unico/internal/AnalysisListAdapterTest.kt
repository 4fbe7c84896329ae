package io.unico.internal

import com.google.gson.stream.JsonReader
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.StringReader

/** The analyses list of a server answer: names no analysis kind has are dropped, the rest reads on. */
class AnalysisListAdapterTest {

    @Test
    fun unknownAnalysisNamesAreDroppedAndReadingGoesOn() {
        val reader = JsonReader(StringReader("""{"analyses": ["NOT_A_KIND", "ALSO_NOT"], "next": 7}"""))
        reader.beginObject()
        reader.nextName()

        val analyses = AnalysisListAdapter().read(reader)

        assertEquals(emptyList<AnalysisType>(), analyses)
        assertEquals("next", reader.nextName())
        assertEquals(7, reader.nextInt())
    }
}
