package com.melvivan.base.beans;

import com.google.gson.Gson;

/**
 * The server's reply to every API call: a code (0 is success), a message to show when it fails,
 * and the data of the call.
 */
public class HjNetData<T> {

    private int code;
    private String message;
    private T data;

    public boolean isOK() {
        return code == 0;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
