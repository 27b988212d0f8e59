/*
 * Receives the write return code or the looked-up game name.
 */
package com.melvivan.utman.drag.transfer;

public interface TransferCallback {

    void onModeChanged(int mode);
    void onGameName(int mode, String name);

}
