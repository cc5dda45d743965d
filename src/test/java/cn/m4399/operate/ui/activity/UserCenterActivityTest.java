/*
 * Tests UserCenterActivity for the logged-in parade_one on online game 40027. It covers the
 * profile display, logout, password change, phone binding, switching users through GameBox, and
 * closing pages back to the user centre. Clicks are made by resource id and then settled. confirm
 * presses the right button of the latest dialog and checks that the dialog's window is detached.
 * Web pages are checked by the URL their WebView last loaded, and are completed by calling
 * onPageFinished with result=success appended.
 */
package cn.m4399.operate.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallevel.game.parade.m4399.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.login.AccountManager;
import cn.m4399.operate.session.SdkSession;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.UserCenterFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import standin.GameBox;
import standin.PlatformServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private PlatformServer platform;
    private UserCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        platform = PlatformServer.start();
        Sdk.start(OperateCenterConfig.GAME_TYPE_ONLINE, "40027");
        Sdk.login("parade_one");
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    /**
     * Settling after the click lets any dialog, fragment or request it starts show up before the
     * next step.
     */
    private void click(String id) {
        activity.findViewById(FtnnRes.RId(id)).performClick();
        Sdk.settle();
    }

    private void confirm() {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(FtnnRes.RId("btn_dialog_right")).performClick();
        Sdk.settle();
        // A detached decor view shows that the dialog was dismissed.
        assertFalse(dialog.isAttachedToWindow());
    }

    private void pageSucceeds(String page) {
        WebView web = Sdk.webView(activity.getWindow().getDecorView());
        // Pages are opened with the user's uid and access token as query parameters, for example
        // change-password.html?uid=100001&access_token=at-100001.
        String url = "https://api.example/openapi/" + page + ".html?uid=100001&access_token=at-100001";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "&result=success");
        Sdk.settle();
    }

    private void assertLoggedOut() {
        assertFalse(AccountManager.isLoggedIn());
        assertEquals("", SdkSession.getInstance().getUserInfo().getUid());
        // Being logged out requires both AccountManager and the session uid to be cleared, and the
        // user centre to be finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheUserAndLogsOutAfterConfirming() {
        open();
        assertEquals("阅兵一号", ((TextView) activity.findViewById(FtnnRes.RId("userinfo_nickname"))).getText().toString());
        assertEquals(FtnnRes.RStringStr("m4399_ope_usercenter_username_label") + "parade_one",
                ((TextView) activity.findViewById(FtnnRes.RId("userinfo_username"))).getText().toString());
        // Logout only takes effect once the confirmation dialog is accepted.
        click("usercenter_logout");
        confirm();
        assertLoggedOut();
    }

    @Test
    public void changingThePasswordLogsOutAfterTheWarning() {
        open();
        click("usercenter_change_pwd");
        // A successful password change brings up a warning dialog, and accepting it logs the user
        // out.
        pageSucceeds("change-password");
        confirm();
        assertLoggedOut();
    }

    @Test
    public void bindingAPhoneValidatesWithThePlatform() throws Exception {
        open();
        click("usercenter_bind_phone");
        pageSucceeds("bind-phone");
        String bound = FtnnRes.RStringStr("m4399_ope_usercenter_action_bind_phone_success");
        // After the bind page succeeds, the success toast appears and the user stays logged in.
        Sdk.await(() -> ShadowToast.showedToast(bound));
        assertTrue(AccountManager.isLoggedIn());
    }

    private void switchTo(String username) {
        click("userinfo_switch_user");
        // The GameBox answer is delivered first, and the SWITCH_USER request is then consumed from
        // the started activities.
        GameBox.answer(activity, username);
        assertEquals("com.m4399.gamecenter.action.SWITCH_USER", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void switchingThroughTheGameBoxRestartsTheGameAsTheOtherUser() throws Exception {
        GameBox.install(Sdk.app());
        open();
        // Switching to the user already logged in leaves the uid unchanged and starts nothing
        // else.
        switchTo("parade_one");
        Sdk.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("100001", SdkSession.getInstance().getUserInfo().getUid());

        // Switching to a different user replaces the session user and restarts the game's
        // MainActivity.
        switchTo("parade_two");
        Sdk.await(() -> "100002".equals(SdkSession.getInstance().getUserInfo().getUid()));
        assertEquals("parade_two", SdkSession.getInstance().getUserInfo().getName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private CustomWebFragment page() {
        return (CustomWebFragment) activity.getSupportFragmentManager().findFragmentById(FtnnRes.RId("usercenter_fragment"));
    }

    private void assertOnlyTheUserCentre() throws Exception {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Reads the fragment manager's private mAdded list by reflection and expects exactly one
        // added fragment, a visible UserCenterFragment.
        Field added = manager.getClass().getDeclaredField("mAdded");
        added.setAccessible(true);
        List<?> fragments = (List<?>) added.get(manager);
        assertEquals(1, fragments.size());
        assertTrue(fragments.get(0) instanceof UserCenterFragment);
        assertTrue(((Fragment) fragments.get(0)).getView().isShown());
    }

    @Test
    public void pagesAndTheGameStoreCloseBackToTheUserCentre() throws Exception {
        String store = "https://sdk-api.example/download/gamebox.html";
        SdkSession.getInstance().setGameStoreUrl(store);
        open();
        // With no balance loaded, the inquiry bar shows the unknown text after its prefix label.
        assertEquals(FtnnRes.RStringStr("m4399_ope_usercenter_youbi_pre_label") + FtnnRes.RStringStr("m4399_ope_usercenter_youbi_unknown"),
                ((TextView) activity.findViewById(FtnnRes.RId("inquiry_bar"))).getText().toString());
        click("usercenter_bind_phone");
        ((ViewGroup) page().getView().findViewById(FtnnRes.RId("navigation_right_view_group"))).getChildAt(0).performClick();
        Sdk.settle();
        assertOnlyTheUserCentre();

        // Without GameBox, switching users asks first, and confirming loads the game store URL set
        // above into a page fragment. One back press closes that page, and a second finishes the
        // activity.
        click("userinfo_switch_user");
        confirm();
        assertEquals(store, shadowOf(Sdk.webView(page().getView())).getLastLoadedUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Sdk.settle();
        assertOnlyTheUserCentre();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customWebPageClosesItsActivity() {
        String url = "https://sdk-api.example/download/gamebox.html";
        CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class,
                new Intent(Sdk.app(), CustomWebActivity.class).putExtra("custom.web.url", url)).setup().get();
        WebView page = Sdk.webView(web.getWindow().getDecorView());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Sdk.settle();
        View window = web.findViewById(android.R.id.content);
        // After layout the page fills the content width and more than half of its height.
        assertEquals(window.getWidth(), page.getMeasuredWidth());
        assertTrue(page.getMeasuredHeight() > window.getHeight() / 2);
        ((ViewGroup) web.findViewById(FtnnRes.RId("navigation_right_view_group"))).getChildAt(0).performClick();
        assertTrue(web.isFinishing());
    }
}
