/*
 * Turns a login outcome into session updates and a call to a result listener. On success the user
 * is stored in SdkSession, its name goes to the front of AccountStore's remembered list, and
 * AccountManager is flagged logged in before the listener runs.
 */
package cn.m4399.operate.control.login;

import cn.m4399.operate.OperateGate;
import cn.m4399.operate.User;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.session.AccountStore;
import cn.m4399.operate.session.SdkSession;

public class LoginResultDispatcher {

    /**
     * Default listener with an empty body, so onResult calls made through it have no effect of
     * their own.
     */
    private static OperateGate.ResultCallback defaultListener = new OperateGate.ResultCallback() {
        @Override
        public void onResult(boolean success, int statusCode, User user) {
        }
    };

    /**
     * 传递账号登录/异常登录信息,弹出通知对话框
     *
     * @param result   登录结果状态码
     * @param success
     * @param userInfo 用户信息
     */
    public static void notifyLoginResult(boolean success, int result, OnlineUser userInfo) {
        User loginUser;
        // The success path needs a non-null userInfo because its fields are read, and it always
        // reports 16 whatever result was passed; failure forwards result with an empty User.
        if (success) {
            SdkSession.getInstance().setUserInfo(userInfo);
            AccountStore.getInstance().addAccount(userInfo.getName());
            AccountManager.setLoggedIn(true);

            loginUser = new User(
                    userInfo.getUid(), userInfo.getName(), userInfo.getNick(), userInfo.getState());

            defaultListener.onResult(true, 16, loginUser);
        } else {
            defaultListener.onResult(false, result, new User());
        }
    }
}
