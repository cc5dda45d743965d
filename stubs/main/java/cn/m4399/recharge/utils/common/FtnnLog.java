package cn.m4399.recharge.utils.common;

import android.util.Log;

/**
 * Stand-in for the recharge SDK's logger (not served by any registry): hands each call to android.util.Log.
 */
public class FtnnLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
