/*
 * Interface with two hooks, onDismiss and onReset, for a drag view's owner.
 */
package com.melvivan.utman.drag;

public  interface DragViewCallback {
    void onDismiss();

    void onReset();
}
