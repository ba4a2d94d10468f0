/*
 * A titleless dialog with a spinner, a message and a cancel button, built and shown in one step by
 * show. setProgress replaces the message while the dialog is showing.
 */
package com.gardarex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardarex.R;

public class ProgressHUD extends Dialog {

    /**
     * Runs when the dialog's cancel button is tapped.
     */
    public interface ProgresssCancelCallback {
        void clickOnCancel();
    }

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, String message, boolean indeterminate, boolean cancelable,
                                   final ProgresssCancelCallback callback) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before setProgress and the findViewById calls, because those look up views in
        // this layout.
        dialog.setContentView(R.layout.progress_hud);
        dialog.setProgress(message);
        ((ProgressBar) dialog.findViewById(R.id.spinner)).setIndeterminate(indeterminate);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the callback runs here and the dialog is not dismissed, so the callback
                // decides whether to close it.
                callback.clickOnCancel();
            }
        });
        // cancelable controls only the back key and outside touches; the cancel button works
        // either way.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public void setProgress(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }
}
