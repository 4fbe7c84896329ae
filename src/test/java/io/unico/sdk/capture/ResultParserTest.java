/*
 * Checks that ResultParser.parse refuses an ApiResponse whose data has no code, by throwing
 * MappingError.UnknownCode.
 */
package io.unico.sdk.capture;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ResultParserTest {

    @Test
    public void responseWithoutCodeIsRejected() {
        ApiResponse<Object> response = new ApiResponse<>(new ApiResponse.Data("value", null));
        try {
            ResultParser.parse(response);
            fail("a response without a code must not map");
        } catch (MappingError.UnknownCode e) {
            // UnknownCode has a single shared INSTANCE, so the thrown error must be that exact
            // object.
            assertSame(MappingError.UnknownCode.INSTANCE, e);
        }
    }
}
