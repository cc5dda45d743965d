/*
 * Hosts the user center screen: onCreate inflates a layout whose fragment slot holds a
 * UserCenterFragment and attaches userCenterListener to it, so the fragment's logout, bind-phone,
 * change-password and switch-user actions come back into this activity. Bind-phone,
 * change-password and the store download swap a CustomWebFragment into that same slot, and
 * customWebFragment tracks it while shown so the back key can route into its page history.
 * Switching user starts an outside activity for a result; onActivityResult then posts the returned
 * refresh token and, on code "100", replaces the session user and either notifies the update
 * callback or relaunches the app. progressDialog is shown and hidden around that request.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.List;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.OperateGate;
import cn.m4399.operate.User;
import cn.m4399.operate.control.login.AccountManager;
import cn.m4399.operate.control.login.LoginListenerHolder;
import cn.m4399.operate.control.login.LoginValidator;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.session.CallbackHolder;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.UserCenterFragment;
import cn.m4399.operate.ui.fragment.CustomWebCallback;
import cn.m4399.operate.ui.widget.CommonDialog;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户界面
 */
public class UserCenterActivity extends FragmentActivity {

    /**
     * Declared in the layout and found by id in onCreate, so setContentView must run first; the
     * listener calls refresh() on it after the user changes.
     */
    private UserCenterFragment userCenterFragment = null;
    /**
     * Non-null only while a web page occupies the fragment slot; each close or success path sets
     * it back to null, and onKeyDown tests it to choose between web back navigation and finishing.
     */
    private CustomWebFragment customWebFragment = null;
    /**
     * Created once in onCreate and only shown or hidden through showProgress and hideProgress,
     * whose guards make repeated calls harmless.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation from the SDK config is applied before the layout is inflated.
        setRequestedOrientation(OperateCenterConfig.getConfig().getOrientation());
        setContentView(FtnnRes.RLayout("m4399_ope_activity_usercenter"));

        // The cast relies on the layout's usercenter_fragment view being a UserCenterFragment; the
        // same id is later the container passed to replace() for web pages.
        userCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentById(FtnnRes.RId("usercenter_fragment"));
        userCenterFragment.setListener(userCenterListener);
        //用户切换  创建ProgressDialog
        progressDialog = MyProgressDialog.create(this, FtnnRes.RStringStr("m4399_ope_loading_page"));
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // 处理授权结果
    // 用户取消授权，不切换用户
    // 授权成功：
    // 1.切换到不同的用户，通过refresh_token刷新当前用户
    // 2.切换到相同的用户，取消当前切换行为
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three outcomes: a cancel hides progress and aborts; RESULT_OK with data compares the
        // returned uid with the session uid; any other code, or OK without data, aborts without
        // touching the session.
        if (resultCode == Activity.RESULT_CANCELED) {
            hideProgress();
            onSwitchAborted();
        } else if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String refreshToken = data.getStringExtra("refresh_token");
                String accountType = data.getStringExtra("account_type");
                // The long extra becomes its decimal string so it can be compared with the String
                // uid from the session, e.g. 12345 becomes "12345"; a missing extra gives "0".
                String uid = data.getLongExtra("uid", 0) + "";
                // Picking the account already logged in leaves the session as it is and sends no
                // request.
                if (uid.equals(SdkSession.getInstance().getUserInfo().getUid())) {
                    FtnnLog.i("UserCenterActivity", "Switch the same account, cancel other action.");
                } else {
                    FtnnLog.v("UserCenterActivity", "SwitchAccount finished, uid: " + uid);
                    refreshUserInfo(refreshToken, uid, accountType);
                }
            } else {
                onSwitchAborted();
            }
        } else {
            onSwitchAborted();
        }
    }

    /**
     * Reached on every path where no switch takes place.
     */
    private void onSwitchAborted() {
    }

    /**
     * 运维切换账号是重新登录，刷新用户信息
     */
    private void refreshUserInfo(String refreshToken, final String uid, final String accountType) {
        // Exchanges the refresh token for the new user's info; the handler's callbacks run
        // onStart, then onSuccess or onFailure, then onFinish, so the progress dialog spans the
        // whole request whatever its outcome.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = "https://api.example/openapi/oauth-getInfoByRefresh.html";
        RequestParams params = new RequestParams();
        params.add("refresh_token", refreshToken);
        //发送设备信息
        params.add("device", SdkSession.getInstance().getDeviceJsonWithUid(uid));
        httpClient.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String code = response.optString("code");
                // Only code "100" counts as success; any other value, including a missing code
                // that optString turns into "", falls to the error toast.
                if (code.equals("100")) {
                    JSONObject userInfoJson = response.optJSONObject("result");
                    OnlineUser onlineUser = new OnlineUser(userInfoJson, "0");
                    // The account type is not read from the response, so it is carried over from
                    // the result intent.
                    onlineUser.setAccountType(accountType);

                    FtnnLog.v("UserCenterActivity", "After Siwtch Account: " + onlineUser);

                    // The session user is replaced before the callback runs so the game and the
                    // refreshed fragment both see the new account.
                    SdkSession.getInstance().setUserInfo(onlineUser);

                    OperateGate.UserCallback listener = CallbackHolder.getInstance().getUpdateListener();
                    // With an update callback registered the game is told in place and the
                    // fragment refreshed; with none, the app's launch activity is started again.
                    if (listener != null) {
                        listener.onUser(onlineUser.toUser());
                        userCenterFragment.refresh();
                        return;
                    } else {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        // CLEAR_TOP finishes any activities above the launch activity if it is
                        // already in the task, this screen included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    }
                } else {
                    String message = response.optString("message");
                    // A server message is shown when present; otherwise a generic switch-failed
                    // string.
                    if (StringUtils.isEmpty(message)) {
                        Toast.makeText(UserCenterActivity.this,
                                FtnnRes.RStringStr("m4399_ope_switch_user_failed_error_known"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserCenterActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                // Transport or parse failures show the same generic string; the status code and
                // body are not inspected.
                Toast.makeText(UserCenterActivity.this, FtnnRes.RStringStr("m4399_ope_switch_user_failed_error_known"),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onStart() {
                // onStart fires before the request and onFinish after either outcome, which is
                // what keeps the dialog from being left open.
                showProgress();
                super.onStart();
            }

            @Override
            public void onFinish() {
                hideProgress();
                super.onFinish();
            }

        });
    }

    /**
     * Receives the fragment's actions; its private logout is shared by the logout confirm and the
     * forced dialog after a password change.
     */
    private UserCenterFragment.Listener userCenterListener = new UserCenterFragment.Listener() {

        @Override
        public void onLogout() {
            // Two buttons: the left one only dismisses, the right one dismisses and then logs out.
            CommonDialog logoutDialog = new CommonDialog(UserCenterActivity.this);
            CommonDialog.DialogParams params = new CommonDialog.DialogParams();
            params.title = FtnnRes.RStringStr("m4399_ope_warnning");
            params.message = FtnnRes.RStringStr("m4399_ope_usercenter_logout_warnning_msg");
            params.buttonTexts = new String[]{FtnnRes.RStringStr("m4399_ope_cancel"), FtnnRes.RStringStr("m4399_ope_confirm")};
            logoutDialog.setupDialogWithListeners(params, new CommonDialog.RightClickListener() {

                @Override
                public void onRightClick() {
                    logoutDialog.dismiss();
                    logout();
                }
            }, new CommonDialog.LeftClickListener() {

                @Override
                public void onLeftClick() {
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.show();
        }

        // Order matters: the account manager logs out, the session user is cleared, this activity
        // finishes, and only then is the auth callback notified, so the game sees no session user
        // when it runs.
        private void logout() {
            AccountManager.logout();
            // 这里直接清除SDK的登录信息
            SdkSession.getInstance().clearUserInfo();
            UserCenterActivity.this.finish();

            OperateGate.ActionCallback logoutListener = CallbackHolder.getInstance().getAuthListener();
            if (null != logoutListener) {
                logoutListener.onAction();
            }
        }

        @Override
        public void onBindPhone(String url) {
            // replace() puts the web page in place of the user center fragment until the page
            // closes or succeeds.
            customWebFragment = new CustomWebFragment();
            customWebFragment.setTitle(FtnnRes.RStringStr("m4399_ope_usercenter_action_bind_phone"));
            customWebFragment.setUrl(url);
            getSupportFragmentManager().beginTransaction().replace(FtnnRes.RId("usercenter_fragment"),
                    customWebFragment).commit();
            // The holder is exposed to the page's JavaScript under the name TimeoutCheck, which
            // onPageFinished calls with the page body.
            LoginListenerHolder listenerHolder = new LoginListenerHolder();
            listenerHolder.setListener(new LoginListenerHolder.LoginListener() {
            });
            customWebFragment.addJavascriptInterface(listenerHolder, "TimeoutCheck");
            customWebFragment.setCallback(new CustomWebCallback() {

                @Override
                public void onClosed(CustomWebFragment fragment) {
                    super.onClosed(fragment);
                    // Removing the fragment and nulling the field returns the back key to its
                    // finishing behaviour.
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    customWebFragment = null;
                }

                @Override
                public void onPageFinished(CustomWebFragment fragment, WebView webView, String url) {
                    // Runs after every page load, handing the page HTML to the TimeoutCheck bridge
                    // before success is checked.
                    webView.loadUrl("javascript:window.TimeoutCheck.checkTimeoutResponse(document.body.innerHTML);");
                    super.onPageFinished(fragment, webView, url);
                    if (url.indexOf("result=success") > 0) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                        customWebFragment = null;
                        LoginValidator loginValidator = new LoginValidator();
                        // Login is validated again after binding; only a validated user triggers
                        // the success toast and a fragment refresh, a failure shows the
                        // not-logged-in toast.
                        loginValidator.validate(true, new LoginValidator.LoginCallback() {

                            @Override
                            public void onValidated(User user) {
                                Toast.makeText(
                                        UserCenterActivity.this,
                                        FtnnRes.RStringStr("m4399_ope_usercenter_action_bind_phone_success"),
                                        Toast.LENGTH_LONG).show();
                                userCenterFragment.refresh();
                                return;
                            }

                            @Override
                            public void onValidationFailed(String failMsg) {
                                Toast.makeText(UserCenterActivity.this,
                                        FtnnRes.RStringStr("m4399_ope_error_unlogin"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onChangePassword(String url) {
            // Same web flow as phone binding, except the JavaScript bridge is added before the
            // fragment is committed and the swap uses a fade transition.
            customWebFragment = new CustomWebFragment();
            customWebFragment.setTitle(FtnnRes.RStringStr("m4399_ope_usercenter_action_change_pwd"));
            customWebFragment.setUrl(url);

            LoginListenerHolder listenerHolder = new LoginListenerHolder();
            listenerHolder.setListener(new LoginListenerHolder.LoginListener() {
            });
            customWebFragment.addJavascriptInterface(listenerHolder, "TimeoutCheck");
            //用户中心替换成customWebFragment
            getSupportFragmentManager().beginTransaction().replace(FtnnRes.RId("usercenter_fragment"), customWebFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

            customWebFragment.setCallback(new CustomWebCallback() {

                @Override
                public void onClosed(CustomWebFragment fragment) {
                    super.onClosed(fragment);
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    customWebFragment = null;
                }

                @Override
                public void onPageFinished(CustomWebFragment fragment, WebView webView, String url) {
                    webView.loadUrl("javascript:window.TimeoutCheck.checkTimeoutResponse(document.body.innerHTML);");
                    super.onPageFinished(fragment, webView, url);
                    // After a successful password change the page is removed and a one-button
                    // dialog forces logout.
                    if (url.indexOf("result=success") > 0) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                        customWebFragment = null;
                        final CommonDialog dialog = new CommonDialog(UserCenterActivity.this);
                        CommonDialog.DialogParams params = new CommonDialog.DialogParams();
                        params.title = FtnnRes.RStringStr("m4399_ope_warnning");
                        params.message = FtnnRes.RStringStr("m4399_ope_usercenter_change_pwd_warnning_msg");
                        params.buttonTexts = new String[]{FtnnRes.RStringStr("m4399_ope_confirm")};
                        // The left listener is null because only one button text is supplied.
                        dialog.setupDialogWithListeners(params, new CommonDialog.RightClickListener() {

                            @Override
                            public void onRightClick() {
                                dialog.dismiss();
                                logout();
                            }
                        }, null);
                        // With cancel by back key and outside touch both disabled, the confirm
                        // button, which logs out, is the only way to close the dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            });
        }

        /**
         * 处理切换账号按钮
         */
        @Override
        public void onSwitchUser() {
            // Looks up activities that handle the switch-user action; with none installed the user
            // is offered the store download, otherwise the client id and current uid go along and
            // the answer comes back through onActivityResult.
            Intent intent = new Intent("com.m4399.gamecenter.action.SWITCH_USER");
            List<ResolveInfo> resolveInfos = UserCenterActivity.this.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            // An empty list means nothing on the device can handle the switch-user action.
            if (resolveInfos.size() == 0) {
                promptDownloadStore();
            } else {
                intent.putExtra("client_id", SdkSession.getInstance().getGameInfo().getClientId());
                intent.putExtra("uid", SdkSession.getInstance().getUserInfo().getUid());
                // Request code 0 is not checked in onActivityResult, which handles every result
                // the same way.
                startActivityForResult(intent, 0);
            }

        }

        // Offers to open the game store page; cancel only dismisses the dialog.
        private void promptDownloadStore() {
            final CommonDialog dialog = new CommonDialog(UserCenterActivity.this);
            CommonDialog.DialogParams params = new CommonDialog.DialogParams();
            params.title = FtnnRes.RStringStr("m4399_ope_warnning");
            params.message = FtnnRes.RStringStr("m4399_ope_usercenter_switch_user_warnning_msg");
            params.buttonTexts = new String[]{
                    FtnnRes.RStringStr("m4399_ope_cancel"), FtnnRes.RStringStr("m4399_ope_to_download")};
            dialog.setupDialogWithListeners(params, new CommonDialog.RightClickListener() {

                @Override
                public void onRightClick() {
                    dialog.dismiss();

                    //用户中心替换成customWebFragment
                    customWebFragment = new CustomWebFragment();
                    customWebFragment.setTitle(FtnnRes.RStringStr("m4399_ope_game_store"));
                    customWebFragment.setUrl(SdkSession.getInstance().getGameStoreUrl());
                    getSupportFragmentManager().beginTransaction().replace(FtnnRes.RId("usercenter_fragment"), customWebFragment)
                            .commit();
                    // Only onClosed is overridden, so the store page stays until the user closes
                    // it.
                    customWebFragment.setCallback(new CustomWebCallback() {

                        @Override
                        public void onClosed(CustomWebFragment fragment) {
                            super.onClosed(fragment);
                            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                            customWebFragment = null;
                        }

                    });
                }
            }, new CommonDialog.LeftClickListener() {

                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while a web page is showing steps back in that page and returns false; otherwise
        // the activity finishes and the event still goes to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (null != customWebFragment) {
                    customWebFragment.goBack();
                    return false;
                }
                this.finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
