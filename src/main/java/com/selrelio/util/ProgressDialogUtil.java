/*
 * Lazily created, process-wide holder for one ProgressDialog. Start builds and shows a new spinner
 * dialog, and stop dismisses it if it is still showing.
 */
package com.selrelio.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtil {
    public static ProgressDialogUtil instance;
    private ProgressDialog progressDialog;

    public static ProgressDialogUtil getInstance() {
        if (instance == null) {
            instance = new ProgressDialogUtil();
        }
        return instance;
    }

    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void startProgressDialog(Activity act, String title, String message) {
        // Overwrites the field, so stop acts only on the dialog from the latest start.
        progressDialog = new ProgressDialog(act);
        progressDialog.setMessage(message);
        progressDialog.setTitle(title);
        // The back key can dismiss it, after which stop finds it not showing and does nothing.
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
}
