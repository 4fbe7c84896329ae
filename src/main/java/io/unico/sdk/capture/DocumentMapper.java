/*
 * Specializes Mapper to turn a DocumentType into a Boolean result.
 */
package io.unico.sdk.capture;

public interface DocumentMapper extends Mapper<DocumentType, Boolean> {
}
