/*
 * Checks the session's saved login against the server and reports the outcome through a
 * LoginCallback. validate records the mode and callback, then posts the device JSON, state, code
 * and remembered account names. The async reply goes through handleServerResponse or
 * onRequestFailed, which end in onValidated or onValidationFailed; those set AccountManager's flag
 * before calling the callback. Mode and callback live in fields, so a second validate on the same
 * instance replaces them for any reply still pending.
 */
package cn.m4399.operate.control.login;

import cn.m4399.operate.User;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.model.userinfo.UserInfo;
import cn.m4399.operate.session.AccountStore;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录认证
 */
public class LoginValidator {

    /**
     * Set by validate; when true, a missing uid or state fails at once, and a network failure may
     * fall back to the cached user.
     */
    private boolean validateOnly;
    private SdkSession session;
    /**
     * No-op default, so the result paths never need a null check; validate keeps it when passed
     * null.
     */
    private LoginCallback callback = new LoginCallback() {
        @Override
        public void onValidated(User user) {
        }

        @Override
        public void onValidationFailed(String message) {
        }
    };

    public LoginValidator() {
        this.session = SdkSession.getInstance();
    }

    public void validate(boolean validateOnly, LoginCallback callback) {
        this.validateOnly = validateOnly;
        if (callback != null) {
            this.callback = callback;
        }

        UserInfo user = SdkSession.getInstance().getUserInfo();
        FtnnLog.v("LoginValidator", "validate: to validate info: [ mValOnly: " + validateOnly + ", info: " + user + "]");
        // The server is asked when uid and state are both present, and also when either is missing
        // unless validateOnly is set. Only validateOnly with an empty uid or state fails at once,
        // with a null message and without touching AccountManager's flag.
        if (!(StringUtils.isEmpty(user.getUid()) || StringUtils.isEmpty(user.getState()))) {
            validateOnServer();
        } else if (validateOnly) {
            this.callback.onValidationFailed(null);
        } else {
            validateOnServer();
        }
    }

    /**
     * 到服务器验证用户登录信息
     */
    private void validateOnServer() {
        // A new client per request; the device JSON comes from SdkSession, state and code from the
        // current user, and usernames is AccountStore's comma-joined list as stored.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkSession.getInstance().getDeviceJson());
        params.put("state", session.getUserInfo().getState());
        params.put("code", session.getUserInfo().getCode());
        params.put("usernames", AccountStore.getInstance().getAccountsString());
        params.put("topbar", "true");
        FtnnLog.v("LoginValidator", "validateOnServer");
        client.post("https://sdk-api.example/openapi/oauth.html", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        FtnnLog.v("LoginValidator", "validateOnServer, onSuccess: [ statusCode=" + statusCode + "]");
                        handleServerResponse(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        FtnnLog.v("LoginValidator", "validateOnServer, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                        // Both failure overloads, with a JSON error body or a plain text body, end
                        // in the same fallback.
                        onRequestFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        FtnnLog.v("LoginValidator", "validateOnServer, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                        onRequestFailed();
                    }
                });
    }

    /**
     * Code "100" with a result object builds an OnlineUser from server fields plus the state,
     * code, server serial and account type kept from the session. Code "99" or "98" fails with the
     * result string when it starts with the oauth address prefix, otherwise with the server's
     * message. Any other code fails with null, and a null response counts as a request failure.
     */
    private void handleServerResponse(JSONObject response) {
        if (response != null) {
            String responseCode = response.optString("code");
            JSONObject result = response.optJSONObject("result");
            if (responseCode.equals("100") && result != null) {
                String state = session.getUserInfo().getState();
                String code = session.getUserInfo().getCode();

                // Fields checked with isNull become "" when the JSON holds null, because optString
                // would yield the text "null"; uid, avatar and token are read without that check.
                String nick = result.isNull("nick") ? "" : result.optString("nick");
                String uid = result.optString("uid");
                String bindedPhone = result.isNull("bindedphone") ? "" : result.optString("bindedphone");
                String username = result.isNull("username") ? "" : result.optString("username");
                String serverSerial = session.getUserInfo().getServerSerial();
                String avatar = result.optString("avatar_middle");
                String accessToken = result.optString("access_token");
                String accountType = session.getUserInfo().getAccountType();

                OnlineUser user = new OnlineUser(state, code, username, nick, uid, bindedPhone, serverSerial, avatar, accessToken, accountType);
                onValidated(user);
            } else if (responseCode.equals("99") || responseCode.equals("98")) {
                String oauthUrl = response.optString("result");
                if (oauthUrl.startsWith("https://login.example/oauth2")) {
                    onValidationFailed(oauthUrl);
                } else {
                    onValidationFailed(response.optString("message"));
                }
            } else {
                onValidationFailed(null);
            }
        } else {
            onRequestFailed();
        }
    }

    /**
     * Accepts the session's current user as validated without any server answer.
     */
    private void useCachedUser() {
        onValidated(session.getUserInfo());
    }

    /**
     * The flag is set first, which posts the login notice; then the session user is updated and
     * the callback gets a public User built from uid, name, nick and state.
     */
    private void onValidated(UserInfo user) {
        AccountManager.setLoggedIn(true);
        SdkSession.getInstance().setUserInfo(user);
        callback.onValidated(new User(user.getUid(), user.getName(), user.getNick(), user.getState()));
    }

    /**
     * Marks logged out, which posts a logout notice only when previously logged in, then passes on
     * the oauth URL or message, which may be null.
     */
    private void onValidationFailed(String oauthUrl) {
        AccountManager.setLoggedIn(false);
        callback.onValidationFailed(oauthUrl);
    }

    private void onRequestFailed() {
        // Offline fallback: only in validateOnly mode with both state and code cached is the
        // stored user accepted. For example validate(true, cb) with saved state and code and no
        // network still yields onValidated, while validate(false, cb) under the same conditions
        // fails with null.
        if (validateOnly && !(StringUtils.isEmpty(session.getUserInfo().getState())) && !(StringUtils.isEmpty(session.getUserInfo().getCode()))) {
            useCachedUser();
        } else {
            AccountManager.setLoggedIn(false);
            callback.onValidationFailed(null);
        }
    }

    /**
     * message is null for a plain failure, otherwise an oauth URL or the server's text, as chosen
     * in handleServerResponse.
     */
    public static interface LoginCallback {
        void onValidated(User user);
        void onValidationFailed(String message);
    }

}
