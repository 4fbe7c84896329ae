/*
 * Exposes a list of Repository items and a lookup from one Repository to another.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface DrawableSource {

	List<Repository> getItems();

	Repository getDrawable(Repository repository);
}
