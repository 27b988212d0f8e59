package com.melvivan.utman.beans;

/**
 * An event posted on the RxBus. Types: 0 show (true) or hide (false) the floating window,
 * 1 device connected or not, 2 start the game, 3 refresh the floating window.
 */
public class BusEvent {

    private final int type;
    private final boolean value;

    public BusEvent(int type) {
        this(type, false);
    }

    public BusEvent(int type, boolean value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "BusEvent{type=" + type + ", value=" + value + "}";
    }
}
