/*
 * Runs the login flow end to end under Robolectric. Before each test the Sdk helper is reset, a
 * PlatformServer is started and the SDK is started as an online game with key 40027. A login
 * arrives in one of two ways: as a GameBox activity result delivered to LoginActivity, or as JSON
 * handed to the login page's LoginNativeInterface. The tests then read the outcome from
 * SdkSession, AccountStore, AccountManager and the latest toast. LoginValidator is driven through
 * one shared callback that writes into a one-slot array, which each validation step clears and
 * then polls.
 */
package cn.m4399.operate.control.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.session.AccountStore;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.recharge.utils.common.FtnnRes;
import standin.GameBox;
import standin.PlatformServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private PlatformServer platform;
    /**
     * A one-element array lets the anonymous callback record the latest result. Tests wait until
     * it is non-null, so it must be set back to null before each new validate call, or the wait
     * returns at once with the old answer.
     */
    private final String[] outcome = new String[1];
    /**
     * Turns each result into one string, "validated " plus the user or "failed " plus the message,
     * so an assertion can check both the branch taken and its payload.
     */
    private final LoginValidator.LoginCallback callback = new LoginValidator.LoginCallback() {
        @Override
        public void onValidated(User user) {
            outcome[0] = "validated " + user;
        }

        @Override
        public void onValidationFailed(String message) {
            outcome[0] = "failed " + message;
        }
    };

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        platform = PlatformServer.start();
        Sdk.start(OperateCenterConfig.GAME_TYPE_ONLINE, "40027");
    }

    @After
    public void tearDown() {
        // Also runs when a test has already stopped the server itself, as
        // validatingOnlyWithThePlatformDownKeepsTheCachedUser does.
        platform.stop();
    }

    /**
     * GameBox is installed before the activity is built, so that on create LoginActivity starts
     * the GameBox request the tests then answer, through GameBox.answer or receiveResult.
     */
    private static LoginActivity ssoLogin() {
        GameBox.install(Sdk.app());
        return Robolectric.buildActivity(LoginActivity.class).create().get();
    }

    /**
     * After a failed or cleared login the tests expect the empty string here, not null.
     */
    private static String uid() {
        return SdkSession.getInstance().getUserInfo().getUid();
    }

    @Test
    public void gameBoxLoginLogsTheUserInAndRemembersTheAccount() throws Exception {
        GameBox.answer(ssoLogin(), "parade_one");
        // Login completes asynchronously, so the test waits for isLoggedIn and then settles the
        // remaining work before it checks the session, the account list and the toast.
        Sdk.await(AccountManager::isLoggedIn);
        Sdk.settle();
        assertEquals("100001", uid());
        assertEquals("阅兵一号", SdkSession.getInstance().getUserInfo().getNick());
        assertEquals("4399", SdkSession.getInstance().getUserInfo().getAccountType());
        assertArrayEquals(new String[]{"parade_one"}, AccountStore.getInstance().getAccounts());
        assertEquals(FtnnRes.RStringStr("m4399_ope_login_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOrRefusedGameBoxLoginStaysLoggedOut() throws Exception {
        LoginActivity cancelled = ssoLogin();
        // A null answer leaves the user logged out, and the activity is already finishing with
        // nothing waited for.
        GameBox.answer(cancelled, null);
        assertTrue(cancelled.isFinishing());

        LoginActivity refused = ssoLogin();
        // Answers the activity's pending request directly with the refresh token "bad", which the
        // platform refuses. The test waits for the activity to finish, and the session uid stays
        // empty.
        Intent request = shadowOf(refused).getNextStartedActivityForResult().intent;
        shadowOf(refused).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("refresh_token", "bad").putExtra("uid", 100001L).putExtra("account_type", "4399"));
        Sdk.await(refused::isFinishing);
        assertFalse(AccountManager.isLoggedIn());
        assertEquals("", uid());
    }

    @Test
    public void withoutTheGameBoxTheLoginPageAnswersThroughItsInterface() throws Exception {
        String url = "https://login.example/oauth2/authorize.html?client_id=c40027";
        // With no GameBox installed and a login_url extra, LoginActivity loads that URL in a
        // WebView inside the login_webview fragment.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Sdk.app(), LoginActivity.class).putExtra("login_url", url)).setup().get();
        WebView webView = Sdk.webView(activity.getSupportFragmentManager().findFragmentById(FtnnRes.RId("login_webview")).getView());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The page reaches native code through the object registered as LoginNativeInterface; the
        // test calls parseLoginResponse on it just as the page would.
        EmptyHolder holder = (EmptyHolder) shadowOf(webView).getJavascriptInterface("LoginNativeInterface");

        // A response with code "104" and a message leaves the user logged out.
        holder.parseLoginResponse("{\"code\":\"104\",\"message\":\"no\"}");
        Sdk.settle();
        assertFalse(AccountManager.isLoggedIn());

        // A response with code "100" and a user result logs the user in, even though refresh_token
        // and account_type have been removed from that result.
        JSONObject user = new JSONObject(PlatformServer.user("username", "parade_two").toString());
        user.remove("refresh_token");
        user.remove("account_type");
        holder.parseLoginResponse(new JSONObject().put("code", "100").put("result", user).toString());
        Sdk.settle();
        assertTrue(AccountManager.isLoggedIn());
        assertEquals("100002", uid());
        assertEquals("parade_two", SdkSession.getInstance().getUserInfo().getName());
    }

    @Test
    public void validatingALoggedInUserAsksThePlatform() throws Exception {
        Sdk.login("parade_one");
        // Passing false sends the session user to the platform. The state st-100001 is accepted,
        // so the callback reports the user and the login is kept.
        new LoginValidator().validate(false, callback);
        Sdk.await(() -> outcome[0] != null);
        assertEquals("validated User: [100001, parade_one, 阅兵一号, st-100001]", outcome[0]);
        assertTrue(AccountManager.isLoggedIn());

        outcome[0] = null;
        ((OnlineUser) SdkSession.getInstance().getUserInfo()).setState("st-gone");
        new LoginValidator().validate(false, callback);
        Sdk.await(() -> outcome[0] != null);
        assertEquals("failed https://login.example/oauth2/authorize.html?state=st-gone", outcome[0]);
        assertFalse(AccountManager.isLoggedIn());

        outcome[0] = null;
        // With true the unknown state still fails, with the same URL.
        new LoginValidator().validate(true, callback);
        Sdk.await(() -> outcome[0] != null);
        assertEquals("failed https://login.example/oauth2/authorize.html?state=st-gone", outcome[0]);
    }

    @Test
    public void validatingOnlyWithThePlatformDownKeepsTheCachedUser() throws Exception {
        Sdk.login("parade_one");
        // With the server stopped, validate(true, ...) still reports the cached session user as
        // validated.
        platform.stop();
        new LoginValidator().validate(true, callback);
        Sdk.await(() -> outcome[0] != null);
        assertEquals("validated User: [100001, parade_one, 阅兵一号, st-100001]", outcome[0]);
    }

    @Test
    public void logoutClearsTheSessionUser() throws Exception {
        Sdk.login("parade_one");
        // Logout empties the uid, clears isLoggedIn and, once settled, shows the logout toast.
        AccountManager.logout();
        Sdk.settle();
        assertEquals("", uid());
        assertFalse(AccountManager.isLoggedIn());
        assertEquals(FtnnRes.RStringStr("m4399_ope_logout_success"), ShadowToast.getTextOfLatestToast());
    }
}
