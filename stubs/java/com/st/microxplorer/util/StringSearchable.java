/*
 * Stand-in for the host application (not part of the plug-in): the items that an AutocompleteComboBox
 * offers: unique, in insertion order.
 */
package com.st.microxplorer.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StringSearchable {

    private final Set<String> items = new LinkedHashSet<>();
    private boolean ignoreCase;

    public StringSearchable(List<String> initial) {
        items.addAll(initial);
    }

    public void setIgnoreCase(boolean ignore) {
        ignoreCase = ignore;
    }

    public void clearAll() {
        items.clear();
    }

    public void addItemList(List<String> list) {
        items.addAll(list);
    }

    public void addItem(String item) {
        items.add(item);
    }

    /** The items containing the text */
    public List<String> search(String text) {
        List<String> found = new ArrayList<>();
        String wanted = ignoreCase ? text.toLowerCase() : text;
        for (String item : items) {
            if ((ignoreCase ? item.toLowerCase() : item).contains(wanted))
                found.add(item);
        }
        return found;
    }
}
