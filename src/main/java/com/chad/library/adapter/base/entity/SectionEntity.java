/*
 * Keeps one list entry's data in t; the constructor leaves isHeader false and header null, so
 * every new entry starts as a plain item.
 */
package com.chad.library.adapter.base.entity;

import java.io.Serializable;

/**
 * 数据model模板
 */

public abstract class SectionEntity<T> implements Serializable {
    //是否是 header
    public boolean isHeader = false;
    public String header = null;
    public T t;

    public SectionEntity(T data) {
        this.t = data;
    }
}
