/*
 * A KeyedItem that groups child items; from copies the key and name of an existing item into a
 * new, empty parent.
 */
package io.raldavio.smb.models.common;

import java.util.ArrayList;
import java.util.List;

public class KeyedItemParent extends KeyedItem {

    private final List<KeyedItem> items = new ArrayList<>();

    public KeyedItemParent(String key, String name) {
        super(key, name);
    }

    public static KeyedItemParent from(KeyedItem item) {
        return new KeyedItemParent(item.getKey(), item.getName());
    }

    public void addItem(KeyedItem item) {
        items.add(item);
    }

    public List<KeyedItem> getItems() {
        // Returns the live list, so changes made by callers change this parent's children.
        return items;
    }
}
