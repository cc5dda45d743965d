/*
 * Lazily created singleton that hands out the stored auth-action and user-update callbacks.
 * getInstance creates the instance under a class lock and returns it after the lock is released.
 */
package cn.m4399.operate.session;

import cn.m4399.operate.OperateGate;

/**
 * Holds the SDK callbacks
 */
public class CallbackHolder {
    private OperateGate.ActionCallback authListener;
    private OperateGate.UserCallback updateListener;
    private static CallbackHolder instance;

    public static CallbackHolder getInstance() {
        synchronized (CallbackHolder.class) {
            if (instance == null) {
                instance = new CallbackHolder();
            }
        }
        return instance;
    }

    public OperateGate.ActionCallback getAuthListener() {
        return authListener;
    }

    public OperateGate.UserCallback getUpdateListener() {
        return updateListener;
    }
}
