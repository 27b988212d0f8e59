/*
 * Builds AlertDialogs that neither cancel nor close when the user touches outside them.
 * createDialog also installs a key listener that consumes the back key whenever its flag is true.
 */
package com.melvivan.utman.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

/**
 * @ 文件描述: 点击非对话框区域时，对话框不消失。
 */

public class FirmAlertDialogBuilder extends AlertDialog.Builder {


    public FirmAlertDialogBuilder(Context context) {
        // A theme id of 0 lets the support builder resolve the dialog theme from the context's own
        // attributes.
        this(context, 0);
    }

    public FirmAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AlertDialog createDialog(final boolean onBtnBackCancelable) {
        AlertDialog dialog = super.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true from the key listener consumes the event, so the dialog's own key
        // handling never sees it. Other keys return false and pass through.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> shouldCancelOnBack(onBtnBackCancelable,
                dialogInterface, keyCode, keyEvent));

        return dialog;
    }

    private static boolean shouldCancelOnBack(boolean onBtnBackCancelable, DialogInterface dialogInterface, int keyCode,
                                       KeyEvent keyEvent) {
        // 4 is the value of KeyEvent.KEYCODE_BACK. The check runs for both the down and the up
        // event of the key.
        int phoneBackKeyCode = 4;
        return onBtnBackCancelable && keyCode == phoneBackKeyCode;
    }
}
