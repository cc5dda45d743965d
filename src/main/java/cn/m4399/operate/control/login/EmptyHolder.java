/*
 * Receives the login callback page's JSON body through a JavaScript bridge and reports the outcome
 * to LoginResultDispatcher.
 */
package cn.m4399.operate.control.login;

import android.webkit.JavascriptInterface;

import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.session.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyHolder {

    /**
     * 登录回调页面调用：页面内容为平台返回的 JSON
     */
    @JavascriptInterface
    public void parseLoginResponse(String body) {
        try {
            JSONObject response = new JSONObject(body);
            // Only code "100" counts as success: the result object is paired with the current
            // session's server serial and the dispatcher gets status 16. Malformed JSON or any
            // other code falls through to the failure call with status 17.
            if (response.optString("code").equals("100")) {
                OnlineUser user = new OnlineUser(response.optJSONObject("result"),
                        SdkSession.getInstance().getUserInfo().getServerSerial());
                LoginResultDispatcher.notifyLoginResult(true, 16, user);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginResultDispatcher.notifyLoginResult(false, 17, null);
    }
}
