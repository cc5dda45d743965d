/*
 * Holds one LoginListener reference; the interface declares no methods, and setListener replaces
 * any earlier listener.
 */
package cn.m4399.operate.control.login;

/**
 * 保存登录监听
 */
public class LoginListenerHolder {

    public interface LoginListener {
    }

    private LoginListener listener;

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
}
