package com.chad.library.adapter.base.b;

import java.io.Serializable;

/**
 * 数据model模板
 */

public abstract class c_2<T> implements Serializable {
    //是否是 header
    public boolean a = false;
    public String c = null;
    public T b;

    public c_2(T data) {
        this.b = data;
    }
}
