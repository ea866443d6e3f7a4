/*
 * Static helpers for screens: a two-button confirmation dialog whose buttons run Runnables given
 * by the caller, and a long toast.
 */
package com.dorrobex.taskty.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class DialogManager {

    /**
     * A message with two buttons; each runs its action after the dialog closes.
     */
    public static void showConfirmDialog(Activity activity, String message, String positiveLabel, String negativeLabel,
                                         Runnable onPositive, Runnable onNegative) {
        // onPositive and onNegative are run without a null check, so both must be given.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveLabel, (dialog, which) -> onPositive.run())
                .setNegativeButton(negativeLabel, (dialog, which) -> onNegative.run())
                .show();
    }

    /**
     * Uses LENGTH_LONG, so every message stays as long as Android lets a toast stay.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
