package io.unico.sdk.capture;

import java.util.List;

/**
 * Stores StoredItem entries: returns the list, adds one item, and sets a text.
 */
public interface StoredItemRepository {
    List<StoredItem> getItems();

    void addItem(StoredItem item);

    void setText(String text);
}
