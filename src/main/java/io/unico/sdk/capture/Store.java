/*
 * Declares keyed list retrieval, keyed removal and a presence check for an EntryQuery.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface Store {

	List<Object> list(String key);

	void remove(String key);

	boolean has(EntryQuery query);
}
