/*
 * Fetches per-game configuration from the server, applies it to SdkSession and caches it for later
 * starts. requestConfig posts device JSON, phone number and IMSI; a reply with code "100" and a
 * result object goes to applyConfig, which saves the raw result, copies its values into the
 * session and then calls onLoaded. Any other reply or a network failure goes to fallbackConfig,
 * which offers the cached config for a non-preload request and otherwise reports onUnavailable.
 * The callback is kept in a field, so each requestConfig call replaces the one used by replies
 * still pending.
 */
package cn.m4399.operate.session;

import android.content.Context;

import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load motley configuration from network.
 */
public class SdkConfigProvider {
    /**
     * 电话号码,IMSI
     */
    private String phone;
    private String imsi;
    private SdkSession session;

    private PropertyUtils properties;

    /**
     * No-op default, so reply handling never checks for null; requestConfig keeps it when passed
     * null.
     */
    private SdkConfigCallback callback = new SdkConfigCallback() {
        @Override
        public void onLoaded(JSONObject result) {
        }

        @Override
        public void onUnavailable() {
        }
    };

    public SdkConfigProvider(Context context) {
        this.session = SdkSession.getInstance();
        // Phone and IMSI are read once here and sent unchanged with every request from this
        // instance.
        phone = SystemUtils.getTelNum(context);
        imsi = SystemUtils.getImsi(context);
        properties = new PropertyUtils(context, "ope_sdk", "online_config");
    }

    /**
     * 向游戏接口请求初始化配置
     */
    public void requestConfig(final boolean preload, SdkConfigCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", session.getDeviceJson());
        params.put("phone", phone);
        params.put("imsi", imsi);
        FtnnLog.v("SdkConfigProvider", "init sdk config params: [ preload: " + preload + ", params: " + params + "]");
        client.post("https://sdk-api.example/openapi/game-config.html", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("SdkConfigProvider", "onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                // A code other than "100" or a missing result object is treated the same as a
                // network error.
                if (response != null && response.optString("code").equals("100") && response.optJSONObject("result") != null) {
                    applyConfig(response);
                } else {
                    fallbackConfig(preload);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("SdkConfigProvider", "onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                fallbackConfig(preload);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("SdkConfigProvider", "onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                fallbackConfig(preload);
            }
        });
    }

    /**
     * The result is cached before any field is applied, so the cache holds the server's raw
     * values. An empty client_id or key leaves the session value untouched, while forums_id, store
     * URL and both flags always overwrite: a missing forums_id becomes -1, and a flag is true only
     * when its value reads as "1" (the string "1" or the number 1), so "0", "true" or absence give
     * false.
     */
    private void applyConfig(JSONObject response) {
        JSONObject data = response.optJSONObject("result");
        if (data != null) {
            saveConfig(data);
        }

        String clientId = data.optString("client_id", "");
        if (!StringUtils.isEmpty(clientId)) {
            session.setClientId(clientId);
        }
        String gameKey = data.optString("key", "");
        if (!StringUtils.isEmpty(gameKey)) {
            session.setGameKey(gameKey);
        }

        int forumsId = data.optInt("forums_id", -1);
        session.getGameInfo().setForumsId(forumsId);
        String gameStoreUrl = data.optString("game_store_url");
        session.setGameStoreUrl(gameStoreUrl);
        boolean downloadApkDirectly = "1".equals(data.optString("is_autoupdate"));
        session.getGameInfo().setAutoUpdate(downloadApkDirectly);
        boolean showPopWindow = "1".equals(data.optString("isShowPopWindow"));
        session.getGameInfo().setShowPopWindow(showPopWindow);

        FtnnLog.v("SdkConfigProvider", "After net config loaded: " + session);

        // onLoaded gets the fresh result object, the same shape fallbackConfig later reads back
        // from the cache.
        callback.onLoaded(data);
    }

    /**
     * Preload requests never use the cache and report onUnavailable. Otherwise a cached config
     * goes to onLoaded without being reapplied to the session, and a missing or unparsable cache
     * gives onUnavailable; an exception thrown inside the callback is caught and printed, and no
     * further callback follows.
     */
    private void fallbackConfig(boolean preload) {
        if (!preload) {
            JSONObject result;
            try {
                result = loadCachedConfig();
                if (result != null) {
                    callback.onLoaded(result);
                } else {
                    callback.onUnavailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            callback.onUnavailable();
        }
    }

    private void saveConfig(JSONObject data) {
        properties.setProperty("online_config", data
                .toString());
    }

    /**
     * Returns null when nothing was saved or the saved text is not valid JSON.
     */
    private JSONObject loadCachedConfig() {
        String config = properties.getProperty("online_config", null);
        if (config != null) {
            try {
                return new JSONObject(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public interface SdkConfigCallback {
        void onLoaded(JSONObject result);

        void onUnavailable();
    }
}
