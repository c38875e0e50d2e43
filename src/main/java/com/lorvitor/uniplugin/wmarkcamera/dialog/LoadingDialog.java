package com.lorvitor.uniplugin.wmarkcamera.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载中对话框。closeLoading may be called from a worker thread: Dialog.dismiss posts itself to
 * the dialog's thread.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void showDialogLoading(Activity activity, String message, boolean cancelable) {
        closeLoading();
        dialog = ProgressDialog.show(activity, "", message, true, cancelable);
    }

    public static void closeLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
