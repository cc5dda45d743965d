/*
 * Collects device facts for requests: init reads the Android ID, screen size in pixels, model, OS
 * release, IMSI and phone number from the given context. The network type is not read by init and
 * stays null until setNetworkType is called. The getters only return what init and the setter
 * stored, so before init every field is null or 0.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.m4399.recharge.utils.common.SystemUtils;

/**
 * 设备信息
 */
public class DeviceInfo {
    private String id;
    private int width;
    private int height;
    private String model;
    private String systemVersion;
    private String imsi;
    private String phone;
    /**
     * Filled only through the setter, not by init.
     */
    private String networkType;

    public void init(Context context) {
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        model = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;
        imsi = SystemUtils.getImsi(context);
        phone = SystemUtils.getTelNum(context);
    }

    public static String getPlatformType() {
        return "android";
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getModel() {
        return model;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getImsi() {
        return imsi;
    }

    public String getPhone() {
        return phone;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    @Override
    public String toString() {
        // Size is printed as width*height, for example 1080*1920, and fields that were never set
        // appear as null.
        return "DeviceInfo: [" + id + ", " + width + "*" + height + ", " + model + ", " + systemVersion + ", "
                + imsi + ", " + phone + ", " + networkType + "]";
    }
}
