/*
 * Shows an error code and message in a CommonDialog with a title, an icon and one close button
 * that dismisses the dialog. Only a left listener is passed, so bindButtons puts the single button
 * on the left and hides the right one.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 显示错误信息的对话框
 * ErrorDialog
 *
 */
public class ErrorDialog extends CommonDialog {

    public ErrorDialog(Context context, int code, String msg) {
        super(context);

        setupDialogWithListeners(buildParams(code, msg), null,
                new LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                        ErrorDialog.this.dismiss();
                    }
                });
    }

    private DialogParams buildParams(int code, String msg) {
        DialogParams params = new DialogParams();
        // All texts are string resources looked up by name. The message has two lines: the first
        // is formatted with code, the second with msg, each from its own resource pattern.
        params.title = getString("m4399_ope_check_error");
        params.buttonTexts = new String[]{
                getString("m4399_ope_close")
        };
        params.iconRes = FtnnRes.RId("m4399_ope_account_type_sina_weibo");
        params.message = String.format(getString("m4399_ope_result_code"), code)
                + "\n"
                + String.format(getString("m4399_ope_result_msg"), msg);
        return params;
    }

    private String getString(String id) {
        return FtnnRes.RStringStr(id);
    }
}
