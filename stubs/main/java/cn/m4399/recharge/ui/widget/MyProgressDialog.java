package cn.m4399.recharge.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Stand-in for the recharge SDK's progress dialog (not served by any registry): a plain
 * ProgressDialog with a message.
 */
public class MyProgressDialog extends ProgressDialog {

    private MyProgressDialog(Activity activity) {
        super(activity);
    }

    public static MyProgressDialog create(Activity activity, String message) {
        MyProgressDialog dialog = new MyProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
