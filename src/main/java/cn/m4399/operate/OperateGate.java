/*
 * Lazily created singleton that declares callback interfaces and reports login state, with
 * checkEnabled returning AccountManager.isLoggedIn().
 */
package cn.m4399.operate;

import cn.m4399.operate.control.login.AccountManager;

public class OperateGate {
    private static OperateGate instance;

    public static OperateGate getInstance() {
        // Creation happens under the class lock, so concurrent first calls share one instance.
        synchronized (OperateGate.class) {
            if (instance == null) {
                instance = new OperateGate();
            }
        }
        return instance;
    }

    private OperateGate() {
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface UserCallback {
        void onUser(User user);
    }

    public interface ResultCallback {
        void onResult(boolean success, int code, User user);
    }

    public boolean checkEnabled() {
        return AccountManager.isLoggedIn();
    }
}
