package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;

/**
 * Stand-in for the recharge SDK's resource finder (not served by any registry): the application's
 * resource id, or text, for a name, through getIdentifier.
 */
public class FtnnRes {
    public static int RLayout(String name) {
        return identifier(name, "layout");
    }

    public static int RId(String name) {
        return identifier(name, "id");
    }

    public static int RStyle(String name) {
        return identifier(name, "style");
    }

    public static int RDrawable(String name) {
        return identifier(name, "drawable");
    }

    public static int RColor(String name) {
        return identifier(name, "color");
    }

    public static String RStringStr(String name) {
        return context().getString(identifier(name, "string"));
    }

    private static int identifier(String name, String type) {
        Context context = context();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Context context() {
        return OperateCenterConfig.getConfig().getAppContext();
    }
}
