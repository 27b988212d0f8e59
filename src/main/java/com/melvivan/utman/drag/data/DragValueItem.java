package com.melvivan.utman.drag.data;

/**
 * Holds one Integer, passed straight to the superclass.
 */
public class DragValueItem extends com.chad.library.adapter.base.b.c_2<Integer> {

    public DragValueItem(Integer data) {
        super(data);
    }
}
