/*
 * One shared instance, with no state of its own, whose build makes a new KeyEventArgs on each
 * call.
 */
package com.melvivan.utman.hjdevice.eventargs;

public class KeyEventArgsBuilder {
    private static final KeyEventArgsBuilder INSTANCE = new KeyEventArgsBuilder();

    public static KeyEventArgsBuilder getInstance() {
        return INSTANCE;
    }

    public KeyEventArgs build(int keyCode, int action) {
        return new KeyEventArgs(keyCode, action);
    }
}
