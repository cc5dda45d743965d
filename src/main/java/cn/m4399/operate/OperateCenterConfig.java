/*
 * Holds process-wide game settings in a lazily created singleton. A Builder starts from fixed
 * defaults, accepts only listed orientation and game-type values, and build() copies every builder
 * field into the singleton through applyBuilder. Getters then read from that singleton, and
 * setGameType can still override the type afterwards. Before build, getConfig returns an instance
 * with only popLogoStyle set and other fields at Java defaults (null strings, 0, false).
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * OperateCenter 参数
 */
public class OperateCenterConfig {
    // 当前游戏类型
    public static final int GAME_TYPE_CONSOLE = 0; // 单机游戏
    /**
     * These two values are the only ones Builder.setGameType accepts; isConsoleGame compares
     * against 0.
     */
    public static final int GAME_TYPE_ONLINE = 1;

    /**
     * Created on the first getConfig call without synchronization.
     */
    public static OperateCenterConfig sConfig = null;
    PopLogoStyle                       popLogoStyle;
    private Context      appContext;
    private boolean      debugEnabled;
    private int          orientation;
    private boolean      supportExcess;         // 是否支持超额支付
    private String       gameKey;
    private String       gameName;
    private String       gameChannel;
    private int          gameType; // 游戏类型

    private OperateCenterConfig() {
        popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Writes into sConfig rather than this; build() reaches it through getConfig(), so both are
     * the same object, and each build overwrites every field.
     */
    private void applyBuilder(Builder builder) {
        sConfig.appContext = builder.context;
        sConfig.debugEnabled = builder.debugEnabled;
        sConfig.orientation = builder.orientation;
        sConfig.supportExcess = builder.supportExcess;
        sConfig.gameKey = builder.gameKey;
        sConfig.gameName = builder.gameName;
        sConfig.gameChannel = builder.gameChannel;
        sConfig.gameType = builder.gameType;
        sConfig.popLogoStyle = builder.popLogoStyle;
    }

    // 获取单例
    public static OperateCenterConfig getConfig() {
        if (sConfig == null) {
            sConfig = new OperateCenterConfig();
        }
        return sConfig;
    }

    /**
     * Maps the enum to its position, for example POPLOGOSTYLE_THREE gives 2; if popLogoStyle were
     * set to null, the switch would throw NullPointerException after logging.
     */
    public int getPopLogoStyle() {
        FtnnLog.d("OperateCenterConfig", "getPopLogoStyle " + popLogoStyle);

        int style = 0;
        switch (popLogoStyle) {
            case POPLOGOSTYLE_ONE:
                style = 0;
                break;
            case POPLOGOSTYLE_TWO:
                style = 1;
                break;
            case POPLOGOSTYLE_THREE:
                style = 2;
                break;
            case POPLOGOSTYLE_FOUR:
                style = 3;
                break;

            default:
                break;
        }
        return style;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    /**
     * 获取 游戏编号
     *
     */
    public String getGameKey() {
        return gameKey;
    }

    /**
     * 获取 游戏名
     *
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * 获取 渠道
     *
     */
    public String getGameChannel() {
        return gameChannel;
    }

    public int getGameType() {
        return gameType;
    }

    public boolean isConsoleGame() {
        return gameType == GAME_TYPE_CONSOLE;
    }

    /**
     * Unlike Builder.setGameType, any value is stored here.
     */
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    @Override
    public String toString() {
        return "OperateCenterConfig: {debug: " + debugEnabled + ", orientation: " + orientation + ", supportExcess: "
            + supportExcess + ", game key: " + gameKey + ", game name: " + gameName + ", game channel: " + gameChannel
            + ", game type: " + gameType + "}";
    }

    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE,
        POPLOGOSTYLE_TWO,
        POPLOGOSTYLE_THREE,
        POPLOGOSTYLE_FOUR
    }

    public static class Builder {
        boolean debugEnabled;
        String  gameKey;
        String  gameName;
        String  gameChannel;
        int     orientation;
        boolean supportExcess;
        PopLogoStyle popLogoStyle;

        int gameType;
        Context context;

        /**
         * Defaults are applied first, then only the application context is kept; a null context
         * throws NullPointerException.
         */
        public Builder(Context context) {
            applyDefaults();
            this.context = context.getApplicationContext();
        }

        public Builder setDebugEnabled(boolean debug) {
            this.debugEnabled = debug;
            return this;
        }

        /**
         * Any other value, such as SCREEN_ORIENTATION_UNSPECIFIED, is ignored and the previous
         * value (landscape by default) stays.
         */
        public Builder setOrientation(int ori) {
            // Only the listed screen orientation values are accepted
            if (ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || // 横屏
                ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || // 竖屏
                ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                orientation = ori;
            }
            return this;
        }

        /**
         * 是否支持超额支付
         *
         * @param value true: 支持
         */
        public Builder setSupportExcess(boolean value) {
            this.supportExcess = value;
            return this;
        }

        public Builder setGameKey(String value) {
            gameKey = value;
            return this;
        }

        public Builder setGameName(String value) {
            gameName = value;
            return this;
        }

        public Builder setGameChannel(String value) {
            gameChannel = value;
            return this;
        }

        /**
         * Values other than 0 or 1 are ignored, leaving the previous type (online by default).
         */
        public Builder setGameType(int type) {
            if (type == GAME_TYPE_CONSOLE || type == GAME_TYPE_ONLINE) {
                gameType = type;
            }
            return this;
        }

        /**
         * 设置游戏平台弹窗标志
         *
         * @param popLogoStyle
         */
        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            this.popLogoStyle = popLogoStyle;
            return this;
        }

        /**
         * Returns nothing; the result is read afterwards through getConfig().
         */
        public void build() {
            getConfig().applyBuilder(this);
        }

        private void applyDefaults() {
            debugEnabled = false;
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            supportExcess = false;
            gameKey = "40027";// 默认测试游戏
            gameName = "测试游戏";
            gameChannel = "4399平台";
            gameType = GAME_TYPE_ONLINE;
            popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
        }
    }
}
