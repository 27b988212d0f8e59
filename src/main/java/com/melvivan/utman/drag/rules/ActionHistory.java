/*
 * Keeps a history of ParamsBean snapshots stored as Gson JSON strings; adding at an index first
 * drops every later entry, which suits undo and redo.
 */
package com.melvivan.utman.drag.rules;

import com.google.gson.Gson;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import java.util.LinkedList;

public class ActionHistory {
    public static final String NAME = "a";

    private LinkedList<String> items;

    /**
     * Returns the index of the new entry. With 5 entries and index 2, entries 3 and 4 are removed
     * and the new one becomes index 3.
     */
    public int addParams(ParamsBean paramsBean, int index) {
        if (items == null) {
            items = new LinkedList<>();
        }

        // drop every entry after the given index
        while (index < size() - 1) {
            items.removeLast();
        }

        items.add(new Gson().toJson(paramsBean));

        return size() - 1;
    }

    public int size() {
        if (items == null) {
            items = new LinkedList<>();
            return 0;
        } else {
            return items.size();
        }
    }

    public void clear() {
        if (items != null)
            items.clear();
    }
}
