/*
 * One shared instance, with no state of its own, whose build makes a new MotionEventArgs on each
 * call.
 */
package com.melvivan.utman.hjdevice.eventargs;

public class MotionEventArgsBuilder {
    private static final MotionEventArgsBuilder INSTANCE = new MotionEventArgsBuilder();

    public static MotionEventArgsBuilder getInstance() {
        return INSTANCE;
    }

    public MotionEventArgs build(int stick, int x, int y) {
        return new MotionEventArgs(stick, x, y);
    }
}
