/*
 * A UseCase that takes a list of any CaptureItem subtype and yields a Boolean.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface ItemListCheck extends UseCase<List<? extends CaptureItem>, Boolean> {
}
