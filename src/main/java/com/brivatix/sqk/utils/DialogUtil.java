/*
 * Builds a one-button alert dialog whose back-key handling depends on needGoBack. When it is
 * false, releasing back closes the dialog and finishes the activity.
 */
package com.brivatix.sqk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.brivatix.sqk.R;

/**
 * Dialog相关工具类
 */
public class DialogUtil {


    public static Dialog getOneButtonDialog(final Activity activity, String message, boolean cancellableOutside,
                                            boolean needGoBack, DialogInterface.OnClickListener onClickListener) {
        // Cancelable follows needGoBack, so with false the system back press does not cancel the
        // dialog, and the key listener below handles it instead.
        Dialog dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.button_text_confirm, onClickListener)
                .setCancelable(needGoBack)
                .setMessage(message)
                .create();
        dialog.setCanceledOnTouchOutside(cancellableOutside);
        if (!needGoBack) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP keeps the down and up halves of one press from
                    // finishing the activity twice.
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK) {

                        dialog.dismiss();
                        activity.finish();
                    }
                    // Returning false leaves the key event unconsumed, even after finishing.
                    return false;
                }
            });
        }
        return dialog;
    }
}
