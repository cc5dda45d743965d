/*
 * Shows a short toast when the user logs in or out, using the session message stored under code 16
 * for login and code 32 for logout, on the application context from OperateCenterConfig.
 */
package cn.m4399.operate.control.notify;

import android.widget.Toast;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.session.MessageCodes;

/**
 * 登录状态变化时提示用户
 */
public class LoginNotifier {
    private static LoginNotifier instance;

    /**
     * Lazily creates the shared notifier under the class lock, so every caller gets the same
     * object.
     */
    public static LoginNotifier getInstance() {
        synchronized (LoginNotifier.class) {
            if (instance == null) {
                instance = new LoginNotifier();
            }
        }
        return instance;
    }

    public void onLogin() {
        show(MessageCodes.codeMessages.get(16));
    }

    public void onLogout() {
        show(MessageCodes.codeMessages.get(32));
    }

    private void show(String message) {
        Toast.makeText(OperateCenterConfig.getConfig().getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
