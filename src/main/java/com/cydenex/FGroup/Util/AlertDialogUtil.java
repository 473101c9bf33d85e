/*
 * Builds and shows the dialog in one call from a title, a message and an optional callback; either
 * button closes it, and only the positive one runs code.
 */
package com.cydenex.FGroup.Util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A confirm dialog: positiveButton runs only when the user confirms; cancel just closes it.
 */
public class AlertDialogUtil {

    public interface PositiveButton {
        void PositiveOperation();
    }

    public static void AlertDialog(Context context, String title, String message, final PositiveButton positiveButton) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null callback the confirm button only closes the dialog, like
                        // cancel.
                        if (positiveButton != null) {
                            positiveButton.PositiveOperation();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
