/*
 * Holds the game's identity and platform switches. init copies the game key and channel from
 * OperateCenterConfig, and takes the package name and versionName from the PackageManager. Client
 * ID, forum ID, auto update and pop-window flags come only through their setters and keep their
 * defaults until set. The version read here is what UpdateController compares against remote
 * builds.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 游戏信息，部分字段由平台的在线配置设置
 */
public class GameInfo {
    private String gameKey;
    private String canalIdentifier;
    private String version;
    private String pkgName;
    private String clientId;
    /**
     * -1 is the "no forum" value; isCircleEnabled tests exactly this number.
     */
    private int forumsId = -1;
    private boolean autoUpdate;
    private boolean showPopWindow;

    public void init(Context context) {
        OperateCenterConfig config = OperateCenterConfig.getConfig();
        gameKey = config.getGameKey();
        canalIdentifier = config.getGameChannel();
        pkgName = context.getPackageName();
        try {
            // If the package lookup fails, the error is logged and version stays null;
            // UpdateController then treats the installed version as empty.
            version = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FtnnLog.e("GameInfo", "Failed to read the game version: " + e.getMessage());
        }
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getCanalIdentifier() {
        return canalIdentifier;
    }

    public String getVersion() {
        return version;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getForumsId() {
        return forumsId;
    }

    public void setForumsId(int forumsId) {
        this.forumsId = forumsId;
    }

    /**
     * 游戏有圈子时才显示圈子入口
     */
    public boolean isCircleEnabled() {
        // True for any id other than -1, so 0 counts as enabled.
        return forumsId != -1;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public boolean isShowPopWindow() {
        return showPopWindow;
    }

    public void setShowPopWindow(boolean showPopWindow) {
        this.showPopWindow = showPopWindow;
    }

    @Override
    public String toString() {
        return "GameInfo: [" + gameKey + ", " + canalIdentifier + ", " + version + ", " + pkgName + ", " + clientId
                + ", " + forumsId + ", " + autoUpdate + ", " + showPopWindow + "]";
    }
}
