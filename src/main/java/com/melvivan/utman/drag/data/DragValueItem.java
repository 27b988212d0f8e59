package com.melvivan.utman.drag.data;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * One row of the key panel's function list: a config type code. value, type and key all hold
 * that code (key picks the row's tip); used rows cannot be picked.
 */
public class DragValueItem extends SectionEntity<Integer> {
    public Integer value;
    public int type;
    public int key;
    public String name;
    public boolean used;

    public DragValueItem(Integer data) {
        super(data);
        value = data;
        type = data;
        key = data;
    }
}
