/*
 * Converts a Payload into a MappedPayload through its single map method.
 */
package io.unico.sdk.capture;

public interface PayloadMapper {

    MappedPayload map(Payload payload);
}
