/*
 * Process-wide holder of the device, game and user state that SDK requests read, created lazily by
 * getInstance and filled by init. init must run with a Context before device JSON is built or
 * properties are read, since both use that context and the property store made from it. The user
 * object is created at construction and recreated in init; otherwise setUserInfo and clearUserInfo
 * act on it in place, so a reference from getUserInfo stays in step until the next init.
 */
package cn.m4399.operate.session;

import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.userinfo.ConsoleUser;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.model.userinfo.UserInfo;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户信息和设备信息，保持全局变量，全局调用,同时保存游戏设备信息
 */
public class SdkSession {

    /**
     * Package-private, so other classes in this package can read or set the instance directly.
     */
    static SdkSession instance;

    private DeviceInfo deviceInfo = new DeviceInfo();
    private GameInfo gameInfo = new GameInfo();
    /**
     * This initializer already reads OperateCenterConfig, so that config must exist before the
     * first getInstance; the console-game setting picks ConsoleUser or OnlineUser.
     */
    private UserInfo userInfo = createUserInfo();

    private String gameStoreUrl;

    private Context context;
    private PropertyUtils properties;

    private SdkSession() {
    }

    public static SdkSession getInstance() {
        synchronized (SdkSession.class) {
            if (instance == null) {
                instance = new SdkSession();
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        properties = new PropertyUtils(context, "ope_sdk", "device");

        deviceInfo.init(context);
        gameInfo.init(context);

        // Rebuilt here, so the user type follows the console-game setting as it stands at init,
        // and any user set before init is discarded.
        userInfo = createUserInfo();
        userInfo.init();
    }

    private UserInfo createUserInfo() {
        return OperateCenterConfig.getConfig().isConsoleGame() ? new ConsoleUser() : new OnlineUser();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getGameStoreUrl() {
        return gameStoreUrl;
    }

    public void setGameStoreUrl(String gameStoreUrl) {
        this.gameStoreUrl = gameStoreUrl;
    }

    /**
     * Hands the given user to the existing object's copyFrom instead of replacing the reference,
     * so the session keeps the object, and the concrete type, made by createUserInfo.
     */
    public void setUserInfo(UserInfo info) {
        this.userInfo.copyFrom(info);
    }

    /**
     * 设置clientID
     *
     * @param clientID
     */
    void setClientId(String clientID) {
        gameInfo.setClientId(clientID);
    }

    /**
     * 设置分配的游戏key
     *
     * @param gameKey
     */
    void setGameKey(String gameKey) {
        gameInfo.setGameKey(gameKey);
    }

    /**
     * 登出，清空用户登录信息
     */
    public void clearUserInfo() {
        // Resets the same user object in place, so holders of the reference see the cleared state.
        userInfo.reset();
    }

    /**
     * 将设备信息转换为JSON字符串返回
     *
     * @return JSON字符串
     */
    public String getDeviceJson() {
        return buildDeviceJson().toString();
    }

    /**
     * 将设置信息转换为JSON字符串,同时设置用户UID
     *
     * @param uid 用户UID
     * @return JSON字符串
     */
    public String getDeviceJsonWithUid(String uid) {
        // Builds the full device JSON, then overwrites its UID entry with the given uid; if that
        // put fails, the failure is logged and the JSON is returned with the session's own UID.
        JSONObject device = buildDeviceJson();
        try {
            device.put("UID", uid);
        } catch (JSONException e) {
            FtnnLog.e("Device", "Failed to put new uid into device JSONObject: " + e.getMessage());
        }

        return device.toString();
    }

    /**
     * The network type is refreshed on every call, so each request reports the current connection,
     * which needs init's context. Screen resolution is written as width*height, e.g. 720*1280.
     * SDK_VERSION comes from SingleOperateCenter for console games and is a fixed string
     * otherwise. If a put throws, it is logged and the partly filled object is returned.
     */
    private JSONObject buildDeviceJson() {
        JSONObject device = new JSONObject();
        updateNetworkType();
        OperateCenterConfig config = OperateCenterConfig.getConfig();

        // DEBUG is sent as the text "true" or "false", not as a JSON boolean.
        String debugString = config.isDebugEnabled() ? "true" : "false";
        try {
            device.put("NETWORK_TYPE", deviceInfo.getNetworkType());
            device.put("DEVICE_IDENTIFIER", deviceInfo.getId());
            device.put("SCREEN_RESOLUTION", deviceInfo.getWidth() + "*" + deviceInfo.getHeight());
            device.put("DEVICE_MODEL", deviceInfo.getModel());
            device.put("SYSTEM_VERSION", deviceInfo.getSystemVersion());
            device.put("PLATFORM_TYPE", DeviceInfo.getPlatformType());
            if (config.isConsoleGame()) {
                device.put("SDK_VERSION", SingleOperateCenter.getVersion());
            } else {
                device.put("SDK_VERSION", "2.1.0.0 beta");
            }
            device.put("GAME_KEY", gameInfo.getGameKey());
            device.put("CANAL_IDENTIFIER", gameInfo.getCanalIdentifier());
            device.put("SERVER_SERIAL", userInfo.getServerSerial());
            device.put("GAME_VERSION", gameInfo.getVersion());
            device.put("BID", gameInfo.getPkgName());
            device.put("UID", userInfo.getUid());
            device.put("IMSI", deviceInfo.getImsi());
            device.put("PHONE", deviceInfo.getPhone());
            device.put("DEBUG", debugString);
        } catch (JSONException e) {
            FtnnLog.e("Device", "Failed to create device JSONObject: " + e.getMessage());
        }

        return device;
    }

    /**
     * 获取当前网络类型
     */
    private void updateNetworkType() {
        String currentNetwork = SystemUtils.getActiveNetworkType(context);
        deviceInfo.setNetworkType(currentNetwork);
    }

    /**
     * Unlike the setters this does not check properties for null, so init must have run first.
     */
    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    /**
     * The setters silently do nothing before init has created the property store.
     */
    public void setProperty(String key, String value) {
        if (properties != null) {
            properties.setProperty(key, value);
        }
    }

    public void setProperties(HashMap<String, String> values) {
        if (properties != null && values != null) {
            properties.setProperties(values);
        }
    }

    @Override
    public String toString() {
        return "Device: \n" +
                getDeviceInfo().toString() + "\n"
                + getGameInfo().toString() + "\n"
                + getUserInfo().toString();
    }
}
