/*
 * Specializes Mapper to reduce a list of ListItem values to a Boolean.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface ListMapper extends Mapper<List<? extends ListItem>, Boolean> {
}
