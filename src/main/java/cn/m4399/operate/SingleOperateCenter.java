/*
 * Singleton entry point for console games. init marks the shared config as console type,
 * initializes SdkSession, creates the config provider and recharge helper, and requests remote
 * config. When that config loads, the helper is initialized with the JSON and the update
 * controller starts. Update check, download and install delegate to UpdateController, while
 * recharge and setSupportExcess use the helper, so init must run first.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.control.settings.UpdateSettings;
import cn.m4399.operate.control.update.UpdateController;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.session.SdkConfigProvider;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

/**
 * A singleton.
 * 
 */
public class SingleOperateCenter {
    private static SingleOperateCenter instance;

    private SdkConfigProvider configProvider;
    private UpdateSettings rechargeHelper;

    private SingleOperateCenter() {
    }

    /**
     * Any Throwable is printed, not rethrown; instance is cleared only if the calls before it
     * succeed, after which getInstance builds a new object.
     */
    public void destroy() {
        try {
            UpdateController.destroy();
            super.finalize();
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static SingleOperateCenter getInstance() {
        synchronized (SingleOperateCenter.class) {
            if (instance == null) {
                instance = new SingleOperateCenter();
            }
        }
        return instance;
    }

    public void init(final Activity activity, SingleRechargeListener listener) {

        OperateCenterConfig.getConfig().setGameType(OperateCenterConfig.GAME_TYPE_CONSOLE);

        // Initialize the global common elements
        SdkSession.getInstance().init(activity);

        configProvider = new SdkConfigProvider(activity);
        rechargeHelper = new UpdateSettings(activity, listener);

        // If config is unavailable nothing happens, so the helper is never initialized from JSON
        // and the update controller is not started.
        configProvider.requestConfig(false, new SdkConfigProvider.SdkConfigCallback() {

            @Override
            public void onLoaded(JSONObject json) {
                rechargeHelper.init(json);
                UpdateController.getInstance(activity).start();
            }

            @Override
            public void onUnavailable() {
            }
        });
    }

    /**
     * When auto-update is on, only a log line is written and the callback is never called.
     */
    public void doCheck(Context context, Callbacks.OnCheckFinishedListener callback) {
        if (SdkSession.getInstance().getGameInfo().isAutoUpdate()) {
            // 自动更新时，不能主动更新
            FtnnLog.i("OperateCenter", "Autoupdae has been adapted, and manual update is forbit.");
        } else {
            UpdateController.getInstance(context).check(callback);
        }
    }

    public void doDownload(Context context, Callbacks.OnDownloadListener callback) {
        UpdateController.getInstance(context).download(callback);
    }

    public void doInstall(Context context) {
        UpdateController.getInstance(context).install();
    }

    /**
     * Before init, rechargeHelper is null and this throws NullPointerException.
     */
    public void recharge(Context context, String money, String goods) {
        this.rechargeHelper.recharge(context, money, goods);
    }

    /**
     * 设置是否允许用户超额支付
     * 
     * @param isAllowed
     */
    public void setSupportExcess(boolean isAllowed) {
        this.rechargeHelper.setSupportExcess(isAllowed);
    }

    public interface SingleRechargeListener {
        public boolean notifyDeliverGoods(boolean isRealTime, RechargeOrder order);

        public void onRechargeFinished(boolean isSuccess, String code);
    }

    /**
     * Returns the version of this SDK.
     */
    public static final String getVersion() {
        return "1.1.1";
    }
}
