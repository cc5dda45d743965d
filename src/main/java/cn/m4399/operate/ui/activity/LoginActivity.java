/*
 * Runs a login by one of two paths and reports the outcome through LoginResultDispatcher. If no
 * installed activity answers the OAUTH intent action, it loads a web login page, taken from the
 * login_url extra, in a CustomWebFragment. Otherwise it starts that activity for a result with a
 * refresh token, uid and account type, then posts the token to the server for the user's details.
 * finishLogin sends the success flag, result code and OnlineUser, then finishes the activity.
 */
package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.login.EmptyHolder;
import cn.m4399.operate.control.login.LoginResultDispatcher;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.operate.ui.fragment.CustomWebCallback;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {
	// UI model
	private CustomWebFragment webFragment;
	// Url of login
	private String loginUrl;
	private MyProgressDialog progressDialog;

	/**
	 * Watches for the OAuth callback address. When that page starts loading, the window is hidden;
	 * when it has loaded, the page is asked to pass its body HTML to the LoginNativeInterface
	 * bridge, and the activity finishes.
	 */
	private CustomWebCallback callback = new CustomWebCallback() {
		public void onPageStarted(CustomWebFragment cv, WebView view, String url, Bitmap favicon) {
			if (url.contains("http://m.gameapi.example/openapi/oauth-callback.html"))
				cv.getActivity().setVisible(false);
			super.onPageStarted(cv, view, url, favicon);
		}

		public void onPageFinished(CustomWebFragment cv, WebView view, String url) {

			if (url.contains("http://m.gameapi.example/openapi/oauth-callback.html")) {
				FtnnLog.d("LoginActivity", "onPageFinished:Finish URL=" + url);
				// The script call is issued before finish. What happens to the HTML depends on the
				// object registered as LoginNativeInterface in loadOAuthPage.
				view.loadUrl("javascript:window.LoginNativeInterface.parseLoginResponse(document.body.innerHTML);");
				LoginActivity.this.finish();
			}
			super.onPageFinished(cv, view, url);
		}

		@Override
		public void onClosed(CustomWebFragment view) {
			// Closing the page reports failure with code 18. The same code is used for a
			// cancelled, empty or unexpected SSO result.
			LoginActivity.this.finishLogin(false, 18, null);
		}
	};

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setRequestedOrientation(OperateCenterConfig.getConfig().getOrientation());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same intent serves two purposes: it checks whether any activity handles the action,
		// and it launches the SSO login.
		Intent intent = new Intent("com.m4399.gamecenter.action.OAUTH");

		// 检测设备是否安装游戏盒
		if (getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS).size() == 0) {
			FtnnLog.i("LoginActivity", "OAuth2 Login...");
			setContentView(FtnnRes.RLayout("m4399_ope_activity_login"));
			loginUrl = getIntent().getStringExtra("login_url");
			loadOAuthPage();
		} else {
			FtnnLog.i("LoginActivity", "SSO Login...");
			// start SSO intent
			FtnnLog.d("LoginActivity", "CLIENT_ID:"
					+ SdkSession.getInstance().getGameInfo().getClientId());
			intent.putExtra("client_id", SdkSession.getInstance().getGameInfo().getClientId());
			// onActivityResult ignores the request code, because this is the only activity this
			// class starts for a result.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 用户主动取消登录游戏盒返回此处
		if (resultCode == RESULT_CANCELED) {
			finishLogin(false, 18, null);
			// 用户登录成功返回
		} else if (resultCode == RESULT_OK) {
			FtnnLog.d("LoginActivity", "RESULT_CODE:RESULT_OK");
			if (data != null) {
				FtnnLog.d("LoginActivity", "REFRESH_TOKEN:" + (data.getStringExtra("refresh_token") != null ? "***" : null));
				FtnnLog.d("LoginActivity", "ACCOUNT_TYPE:" + data.getStringExtra("account_type"));
				// 发送二次请求获取用户信息
				String refreshToken = data.getStringExtra("refresh_token");
				String accountType = data.getStringExtra("account_type");
				// getLongExtra gives 0 when the uid extra is missing, so "0" is sent in that case.
				// The + "" turns the long into the String that getDeviceJsonWithUid takes.
				requestSsoLogin(refreshToken, data.getLongExtra("uid", 0) + "", accountType);
			} else {
				FtnnLog.d("LoginActivity", "RESULT_DATA:NULL");
				finishLogin(false, 18, null);
			}
		} else {
			FtnnLog.d("LoginActivity", "RESULT_CODE:OTHER");
			finishLogin(false, 18, null);
		}
	}

	/**
	 * SSO login: exchanges the refresh token for the user's information.
	 */
	private void requestSsoLogin(String refreshToken, String uid, final String accountType) {
		// The activity is hidden while the request runs, leaving only the progress dialog on
		// screen.
		LoginActivity.this.setVisible(false);

		// The dialog is created before post so that onStart and onFinish can show and hide it.
		progressDialog = MyProgressDialog.create(this, FtnnRes.RStringStr("m4399_ope_loading_page"));
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("refresh_token", refreshToken);
		params.add("device", SdkSession.getInstance().getDeviceJsonWithUid(uid));
		FtnnLog.v("LoginActivity", "SSO LOGIN GETINFO PARAMS: refresh_token=***");
		FtnnLog.v("LoginActivity", "SSO LOGIN GETINFO URL: https://m.gameapi.example/openapi/oauth-getInfoByRefresh.html");
		client.post("https://m.gameapi.example/openapi/oauth-getInfoByRefresh.html", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				FtnnLog.d("LoginActivity", "SSO LOGIN SUCCESS RESULT: " + response.optString("code"));
				// Only code "100" counts as success. Any other code, including a missing one
				// (optString gives ""), ends with result 17.
				if (response.optString("code").equals("100")) {
					// The constructor reads the fields from result, keeps the current session
					// user's server serial, and saves everything to the property store.
					OnlineUser user = new OnlineUser(response.optJSONObject("result"),
							SdkSession.getInstance().getUserInfo().getServerSerial());
					// Reset back account type
					user.setAccountType(accountType);
					finishLogin(true, 16, user);
				} else {
					finishLogin(false, 17, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				FtnnLog.d("LoginActivity", "SSO LOGIN FAILURE RESULT: " + responseString);
				finishLogin(false, 17, null);
			}

			@Override
			public void onStart() {
				progressDialog.showDialog();
				super.onStart();
			}

			@Override
			public void onFinish() {
				progressDialog.hideDialog();
				super.onFinish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
			webFragment.goBack();
		}
		return false;
	}

	/**
	 * This needs the login layout, with a CustomWebFragment at login_webview, to be set as content
	 * first, as onCreate does. The bridge is registered before loadUrl so that it is present when
	 * the page's script runs.
	 */
	private void loadOAuthPage() {
		webFragment = (CustomWebFragment) getSupportFragmentManager().findFragmentById(
				FtnnRes.RId("login_webview"));
		webFragment.setTitle(FtnnRes.RStringStr("m4399_ope_login_title"));
		webFragment.setBackText(FtnnRes.RStringStr("m4399_ope_back"));

		webFragment.addJavascriptInterface(new EmptyHolder(), "LoginNativeInterface");
		webFragment.setCallback(callback);
		webFragment.loadUrl(loginUrl);
	}

	/**
	 * Sends the result to the dispatcher before the activity finishes. The OAuth callback page in
	 * onPageFinished finishes the activity without going through here.
	 */
	private void finishLogin(boolean isSuccess, int result, OnlineUser onlineUserinfo) {
		LoginResultDispatcher.notifyLoginResult(isSuccess, result, onlineUserinfo);
		LoginActivity.this.finish();
	}
}
