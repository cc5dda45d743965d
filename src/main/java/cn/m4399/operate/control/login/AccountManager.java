/*
 * Keeps a process-wide logged-in flag and turns changes to it into login or logout notices
 * delivered on the main thread. setLoggedIn is package-private, so the validator and the result
 * dispatcher in this package drive it. logout clears the session user first and only then drops
 * the flag.
 */
package cn.m4399.operate.control.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.operate.control.notify.LoginNotifier;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 管理登录登出事件,登录状态变化时提示用户,
 */
public class AccountManager {

    /**
     * 登录状态
     */
    private static boolean loggedIn = false;

    /**
     * Bound to the main looper, so LoginNotifier callbacks run on the UI thread whatever thread
     * calls setLoggedIn; what 0 leads to onLogin, 1 to onLogout, and any other value is ignored.
     */
    private static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LoginNotifier.getInstance().onLogin(); //登录
                    break;
                case 1:
                    LoginNotifier.getInstance().onLogout(); //登出
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 获取当前AccountManager登录状态
     *
     * @return
     */
    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * 设置AccountManager当前登录状态并在登录状态变化时,显示对应的通知弹窗
     *
     * @param value
     */
    static void setLoggedIn(boolean value) {
        FtnnLog.i("AccountManager", "setLogin : " + value);
        // A true value posts the login message on every call, even when already logged in; a false
        // value posts logout only on a true-to-false change, so repeated logouts stay silent.
        if (value) {
            loggedIn = value;
            handler.sendEmptyMessage(0);
        } else {
            if (value != loggedIn) {
                handler.sendEmptyMessage(1);
            }
            loggedIn = value;
        }
    }

    public static void logout() {
        SdkSession.getInstance().clearUserInfo();
        AccountManager.setLoggedIn(false);
        FtnnLog.v("AccountManager", "After clean current account, UserInfo: " + SdkSession.getInstance().getUserInfo());
    }
}
